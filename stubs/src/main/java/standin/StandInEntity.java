/*
 * Stand-in implementations of the Bukkit API's entities: a plain entity (e.g. a fireball) with an
 * id, a location and health, and nested kinds: a generic mob (a LivingEntity only), a creeper,
 * primed TNT and an arrow whose shooter is a LivingEntity. StandInPlayer extends it.
 */
package standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;

public class StandInEntity implements Entity {

    public static final double MAX_HEALTH = 20;

    private final String id;
    private Location location;
    private double health = MAX_HEALTH;

    public StandInEntity(String id, Location location) {
        this.id = id;
        this.location = location.clone();
    }

    /** The name the console knows the entity by (a player's name, a mob's id). */
    public String getId() {
        return id;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the entity, with no event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public boolean teleport(Location destination) {
        setLocation(destination);
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public void damage(double amount) {
        health = Math.max(0, health - amount);
    }

    /** A mob that is only a LivingEntity (a zombie, say). */
    public static class Mob extends StandInEntity implements LivingEntity {
        public Mob(String id, Location location) {
            super(id, location);
        }
    }

    public static class CreeperMob extends Mob implements Creeper {
        public CreeperMob(String id, Location location) {
            super(id, location);
        }
    }

    public static class PrimedTnt extends StandInEntity implements TNTPrimed {
        public PrimedTnt(String id, Location location) {
            super(id, location);
        }
    }

    /** An arrow where it hits; a dispenser's arrow has no shooter. */
    public static class Arrow extends StandInEntity implements Projectile {
        private final LivingEntity shooter;

        public Arrow(LivingEntity shooter, Location location) {
            super("arrow", location);
            this.shooter = shooter;
        }

        @Override
        public LivingEntity getShooter() {
            return shooter;
        }
    }
}
