/*
 * Stand-in for the Bukkit API type Inventory: slots of item stacks, only the members the plug-in
 * and the stand-in server call. Iteration gives every slot, empty ones as null.
 * standin.StandInInventory implements it.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory extends Iterable<ItemStack> {

    /** Whether the stacks of this material add up to at least amount. */
    boolean contains(Material material, int amount);

    /** Adds the items; gives what did not fit, keyed by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Takes each stack's amount across the matching stacks; gives what could not be taken. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    /** The slots (the stacks themselves, empty slots as null). */
    ItemStack[] getContents();
}
