/*
 * Stand-in for the Bukkit API type TNTPrimed: lit TNT about to explode.
 */
package org.bukkit.entity;

public interface TNTPrimed extends Entity {
}
