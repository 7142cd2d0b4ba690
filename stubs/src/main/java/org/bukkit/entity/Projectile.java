/*
 * Stand-in for the Bukkit API type Projectile (1.7 shape: the shooter is a LivingEntity).
 */
package org.bukkit.entity;

public interface Projectile extends Entity {

    LivingEntity getShooter();
}
