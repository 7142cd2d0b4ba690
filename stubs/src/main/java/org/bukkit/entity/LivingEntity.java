/*
 * Stand-in for the Bukkit API type LivingEntity: an entity that can be hurt.
 */
package org.bukkit.entity;

public interface LivingEntity extends Entity {

    /** Lowers the health by the amount (not below 0). */
    void damage(double amount);
}
