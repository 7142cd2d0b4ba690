package com.cyvania.tribesnextdoor.tribe;

import com.cyvania.tribesnextdoor.TribesNextDoor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * This is the resident class. Its a way of holding
 * resident data
 *
 */
public class Resident {
    /**
     * The name of the resident
     */
    public String name;
    /**
     * The plugin's instance
     */
    public TribesNextDoor plugin;
    /**
     * The role of the Resident within their Tribe
     */
    public String role = "None";
    /**
     * Tribe - the tribe object for the player in there tribe. <strong>Note:</strong> Will be <code>null</code> if they are not in a tribe.
     */
    public Tribe tribe = null;

    /**
     * Resident Constructor to allow you to make this class with a Player object
     *
     * @param player - a player object to turn into a resident
     */
    public Resident(Player player) {
        // Only the name is kept, not the Player object. Messages later look the player up by this
        // name.
        plugin = TribesNextDoor.getInstance();
        this.name = player.getName();

    }

    /**
     * Resident Constructor to allow you to make this class with just the name.
     *
     * @param name - the players name
     */
    public Resident(String name) {
        plugin = TribesNextDoor.getInstance();
        this.name = name;

    }

    public String getRole() {
        return role;
    }

    public Tribe getTribe() {
        return tribe;
    }

    /**
     * Shorthand for <code>resident.getRole().equals("Chief")</code>
     *
     * @return <code>boolean</code> - <code>True</code>: Is a Chief <code>False</code>: Is not a chief
     */
    public boolean isChief() {
        // This is an exact, case-sensitive match. "chief" is not a Chief.
        return role.equals("Chief");
    }

    /**
     * Shorthand for <code>resident.getRole().equals("Elder")</code>
     *
     * @return <code>Boolean</code> - <code>True</code>: Is a Elder <code>False</code>: Is not a Elder
     */
    public boolean isElder() {
        return role.equals("Elder");
    }

    /**
     * Checks to see if the player/resident is in a tribe
     *
     * @return <code>boolean</code> - <code>true</code>, They are in a tribe. <code>false</code>, the are not in a tribe
     */
    public boolean isInTribe() {
        // Membership depends only on the tribe field being set. The role is not checked.
        if (tribe != null) {
            return true;
        } else {
            return false;
        }

    }

    public String getName() {
        return name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTribe(Tribe tribe) {
        this.tribe = tribe;
    }

    /**
     * Residents are equal by name, so a tribe's lists find a resident whichever object the backend
     * built for that name.
     */
    @Override
    public boolean equals(Object toCompare) {
        return toCompare instanceof Resident && ((Resident) toCompare).getName().equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    public void sendMessage(String msg) {
        // The name must match exactly. If nobody with that name is online, the message is dropped
        // without error.
        if (Bukkit.getPlayerExact(name) != null) {
            Bukkit.getPlayerExact(name).sendMessage(msg);
        }
    }

}
