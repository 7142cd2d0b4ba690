/*
 * Stand-in implementation of the Bukkit API's Block: a view of one position in a world, whose type
 * the world keeps. Equal by world and coordinates.
 */
package standin;

import java.util.Objects;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Views one block position in its world: its type is read from and written to the world by
 * coordinates, and its chunk is x and z shifted right by four, so -1 gives chunk -1.
 */
public class StandInBlock implements Block {

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    @Override
    public int getTypeId() {
        return getType().getId();
    }

    @Override
    public boolean setTypeId(int id) {
        Material type = Material.getMaterial(id);
        if (type == null) {
            return false;
        }
        setType(type);
        return true;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StandInBlock && ((StandInBlock) other).world == world && ((StandInBlock) other).x == x
                && ((StandInBlock) other).y == y && ((StandInBlock) other).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "block " + x + " " + y + " " + z + " " + world.getName();
    }
}
