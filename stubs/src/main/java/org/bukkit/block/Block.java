/*
 * Stand-in for the Bukkit API type Block: only the members the plug-in and the stand-in server
 * call. standin.StandInBlock implements it; blocks are equal by world and coordinates.
 */
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {

    Material getType();

    void setType(Material type);

    int getTypeId();

    /** Sets the type by id; false when no material has that id. */
    boolean setTypeId(int id);

    int getX();

    int getY();

    int getZ();

    Chunk getChunk();

    World getWorld();

    Location getLocation();
}
