/*
 * Stand-in for the Bukkit API type OfflinePlayer: only the members the plug-in calls.
 */
package org.bukkit;

public interface OfflinePlayer {

    String getName();

    boolean isOnline();

    /** Whether the player has joined before, in this server run. */
    boolean hasPlayedBefore();
}
