/*
 * Stand-in for the Bukkit API type PlayerTeleportEvent: a player is teleported. Handlers of
 * PlayerMoveEvent don't get it: handlers are kept per exact event class.
 */
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {

    public enum TeleportCause {
        ENDER_PEARL, COMMAND, PLUGIN
    }

    private final TeleportCause cause;

    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        super(player, from, to);
        this.cause = cause;
    }

    public TeleportCause getCause() {
        return cause;
    }
}
