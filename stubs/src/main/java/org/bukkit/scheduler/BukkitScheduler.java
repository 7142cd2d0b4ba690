/*
 * Stand-in for the Bukkit API type BukkitScheduler: only the members the plug-in calls.
 * standin.StandInScheduler implements it.
 */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the server thread after delay ticks; gives the task id. */
    int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
}
