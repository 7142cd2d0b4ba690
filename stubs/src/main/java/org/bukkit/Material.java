/*
 * Stand-in for the Bukkit API type Material: the block and item types the plug-in and the
 * stand-in server use, with their 1.7 type ids.
 */
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), WATER(8), LAVA(10),
    GOLD_BLOCK(41), TNT(46), TORCH(50), LEVER(69), STONE_PLATE(70), STONE_BUTTON(77),
    PAINTING(321), BUCKET(325), WATER_BUCKET(326), LAVA_BUCKET(327);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The material with this type id, or null. */
    public static Material getMaterial(int id) {
        for (Material material : values()) {
            if (material.id == id) {
                return material;
            }
        }
        return null;
    }

    /** The material named (any case, '-' or ' ' for '_') or numbered so, or null. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase().replace('-', '_').replace(' ', '_');
        if (key.matches("\\d+")) {
            return getMaterial(Integer.parseInt(key));
        }
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
