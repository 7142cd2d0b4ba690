/*
 * Stand-in for the Bukkit API type Plugin: only the members the stand-in server calls.
 * JavaPlugin implements it.
 */
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
