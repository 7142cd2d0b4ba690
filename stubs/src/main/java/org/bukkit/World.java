/*
 * Stand-in for the Bukkit API type World: only the members the plug-in and the stand-in server
 * call. standin.StandInWorld implements it.
 */
package org.bukkit;

import org.bukkit.block.Block;

public interface World {

    enum Environment {
        NORMAL, NETHER, THE_END
    }

    String getName();

    Environment getEnvironment();

    Location getSpawnLocation();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    /** The chunk with these chunk coordinates (block coordinates divided by 16). */
    Chunk getChunkAt(int x, int z);
}
