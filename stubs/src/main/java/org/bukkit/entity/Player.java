/*
 * Stand-in for the Bukkit API type Player: only the members the plug-in calls.
 * standin.StandInPlayer implements it.
 */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public interface Player extends LivingEntity, CommandSender, OfflinePlayer {

    @Override
    String getName();

    Inventory getInventory();
}
