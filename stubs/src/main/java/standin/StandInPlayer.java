/*
 * Stand-in implementation of the Bukkit API's Player: name, location, online and op flags,
 * permissions, health, an inventory, and messages printed as "<name>: <text>". Teleports fire a
 * PlayerTeleportEvent and happen unless it is cancelled.
 */
package standin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;

public class StandInPlayer extends StandInEntity implements Player {

    private final StandInServer server;
    private final StandInInventory inventory = new StandInInventory();
    private final Set<String> granted = new HashSet<String>();
    private boolean online;
    private boolean playedBefore;
    private boolean op;

    public StandInPlayer(StandInServer server, String name, Location location) {
        super(name, location);
        this.server = server;
    }

    @Override
    public String getName() {
        return getId();
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public void setPlayedBefore(boolean playedBefore) {
        this.playedBefore = playedBefore;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Gives the player the permission node, whatever its default. */
    public void grant(String permission) {
        granted.add(permission.toLowerCase());
    }

    @Override
    public boolean hasPermission(String permission) {
        return granted.contains(permission.toLowerCase()) || server.getPermissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        server.print(getName() + ": " + message);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A teleport by a plug-in (cause PLUGIN). */
    @Override
    public boolean teleport(Location destination) {
        return teleport(destination, TeleportCause.PLUGIN);
    }

    /** Fires a PlayerTeleportEvent and, unless it is cancelled, moves the player to its getTo(). */
    public boolean teleport(Location destination, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), destination.clone(), cause);
        if (!server.fire(event)) {
            return false;
        }
        setLocation(event.getTo());
        return true;
    }
}
