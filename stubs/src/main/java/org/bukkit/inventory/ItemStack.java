/*
 * Stand-in for the Bukkit API type ItemStack: an amount of one material (with a data byte).
 */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {

    private final Material type;
    private int amount;
    private final byte data;

    public ItemStack(Material type, int amount) {
        this(type, amount, (byte) 0);
    }

    public ItemStack(Material type, int amount, byte data) {
        this.type = type;
        this.amount = amount;
        this.data = data;
    }

    public Material getType() {
        return type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public MaterialData getData() {
        return new MaterialData(data);
    }

    /** Same material and data byte, whatever the amounts. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && other.data == data;
    }
}
