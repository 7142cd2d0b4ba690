/*
 * Stand-in implementation of the Bukkit API's World: one Chunk object per chunk coordinates, block
 * types STONE below y 64 and AIR from y 64 up unless changed (changes kept in a map), and the
 * spawn at (128, 64, 128). The stand-in's worlds are nominally 16 x 16 chunks (blocks 0..255 in
 * x and z, y 0..255), but coordinates outside that still work the same way.
 */
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class StandInWorld implements World {

    private final String name;
    private final Environment environment;
    private final Map<List<Integer>, StandInChunk> chunks = new HashMap<List<Integer>, StandInChunk>();
    private final Map<List<Integer>, Material> changedBlocks = new HashMap<List<Integer>, Material>();

    public StandInWorld(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Environment getEnvironment() {
        return environment;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 128, 64, 128);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(List.of(x, z), key -> new StandInChunk(this, x, z));
    }

    Material getTypeAt(int x, int y, int z) {
        Material type = changedBlocks.get(List.of(x, y, z));
        if (type != null) {
            return type;
        }
        return y < 64 ? Material.STONE : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        changedBlocks.put(List.of(x, y, z), type);
    }

    @Override
    public String toString() {
        return name;
    }
}
