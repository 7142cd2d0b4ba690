/*
 * Wraps Bukkit permission checks on a Player in static helpers, one fixed node string each, so
 * callers test tribe rights without repeating node names.
 */
package com.cyvania.tribesnextdoor.util;

import org.bukkit.entity.Player;

public class Permissions {

    /**
     * When other is true the tribes.new.other node is checked, otherwise tribes.new.self.
     */
    public static boolean hasNewTribePerm(Player player, boolean other) {
        if (other) {
            return player.hasPermission("tribes.new.other");
        } else {
            return player.hasPermission("tribes.new.self");
        }
    }

    public static boolean hasTribeBypassPerm(Player player) {
        return player.hasPermission("tribes.bypass");
    }

    public static boolean hasAdminCommandPerm(Player player) {
        return player.hasPermission("tribes.admin");
    }

    public static boolean hasStaffPerm(Player player) {
        return player.hasPermission("tribes.staff");
    }

    public static boolean hasDebugPerm(Player player) {
        return player.hasPermission("tribes.debug");
    }
}
