/*
 * Stand-in implementation of the Bukkit API's Chunk: its world and chunk coordinates. Its world
 * makes one per coordinates, so == compares chunks.
 */
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;

public class StandInChunk implements Chunk {

    private final World world;
    private final int x;
    private final int z;

    StandInChunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public String toString() {
        return "chunk " + x + "," + z + " of " + world.getName();
    }
}
