/*
 * Stand-in for the Bukkit API type Server: only the members the plug-in calls.
 * standin.StandInServer implements it.
 */
package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    Player[] getOnlinePlayers();

    /** An online player by exact name, else by case-insensitive name prefix; null if none. */
    Player getPlayer(String name);

    /** An online player by case-insensitive exact name; null if none. */
    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(String name);

    /** Sends the message to every online player and the console; gives the number of players. */
    int broadcastMessage(String message);

    World getWorld(String name);

    CommandSender getConsoleSender();
}
