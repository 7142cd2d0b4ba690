package com.cyvania.tribesnextdoor.tribe;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A tribe's spawn point. It keeps the Location with its parts (world, coordinates, yaw, pitch and
 * chunk) as fields, and turns into a map for YML storage and back.
 */
public class TribeSpawn {

    public Location loc;
    public double x;
    public double y;
    public double z;
    public float yaw;
    public float pitch;
    public World world;
    /**
     * The chunk the spawn lies in. Listeners compare it with a player's chunk by reference.
     */
    public Chunk chunk;

    public TribeSpawn(Location loc) {
        setSpawn(loc);
    }

    /**
     * Rebuilds a spawn from the map that serialize() wrote.
     *
     * @param map The stored values, keyed world, x, y, z, yaw and pitch
     */
    public TribeSpawn(Map<String, Object> map) {
        this(new Location(Bukkit.getWorld((String) map.get("world")), ((Number) map.get("x")).doubleValue(),
                ((Number) map.get("y")).doubleValue(), ((Number) map.get("z")).doubleValue(),
                ((Number) map.get("yaw")).floatValue(), ((Number) map.get("pitch")).floatValue()));
    }

    public void setSpawn(Location loc) {
        this.loc = loc;
        this.x = loc.getX();
        this.y = loc.getY();
        this.z = loc.getZ();
        this.yaw = loc.getYaw();
        this.pitch = loc.getPitch();
        this.world = loc.getWorld();
        this.chunk = loc.getChunk();
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("world", world.getName());
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        map.put("yaw", (double) yaw);
        map.put("pitch", (double) pitch);
        return map;
    }
}
