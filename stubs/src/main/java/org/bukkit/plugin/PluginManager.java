/*
 * Stand-in for the Bukkit API type PluginManager: only the members the plug-in and the stand-in
 * server call. standin.StandInPluginManager implements it.
 */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers the listener's @EventHandler methods for the plug-in. */
    void registerEvents(Listener listener, Plugin plugin);

    boolean isPluginEnabled(String name);

    /** Runs the handlers registered for the event's exact class, in priority order. */
    void callEvent(Event event);
}
