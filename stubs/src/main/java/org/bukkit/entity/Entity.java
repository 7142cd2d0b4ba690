/*
 * Stand-in for the Bukkit API type Entity: only the members the plug-in and the stand-in server
 * call. standin.StandInEntity implements it.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {

    /** A copy of where the entity is. */
    Location getLocation();

    World getWorld();

    /** Moves the entity there; false when that was refused (a cancelled teleport event). */
    boolean teleport(Location location);

    boolean teleport(Entity destination);
}
