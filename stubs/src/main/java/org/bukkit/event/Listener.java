/*
 * Stand-in for the Bukkit API type Listener: a holder of @EventHandler methods.
 */
package org.bukkit.event;

public interface Listener {
}
