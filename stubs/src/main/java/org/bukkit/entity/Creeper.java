/*
 * Stand-in for the Bukkit API type Creeper: the exploding mob.
 */
package org.bukkit.entity;

public interface Creeper extends LivingEntity {
}
