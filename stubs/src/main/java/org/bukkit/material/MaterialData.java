/*
 * Stand-in for the Bukkit API type MaterialData: only the data byte of an item (1.7 shape).
 */
package org.bukkit.material;

public class MaterialData {

    private final byte data;

    public MaterialData(byte data) {
        this.data = data;
    }

    public byte getData() {
        return data;
    }
}
