/*
 * Stand-in implementation of the Bukkit API's Inventory: 36 slots of stacks of up to 64.
 * getContents() and iteration give the live stacks, so changing one changes the inventory.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {

    /**
     * One cap for every material, where Bukkit's inventories stop each stack at its material's own
     * maximum, such as 16 for snowballs.
     */
    private static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[36];

    @Override
    public boolean contains(Material material, int amount) {
        int found = 0;
        for (ItemStack stack : slots) {
            if (stack != null && stack.getType() == material) {
                found += stack.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int rest = item.getAmount();
            for (int j = 0; j < slots.length && rest > 0; j++) {
                if (slots[j] != null && slots[j].isSimilar(item) && slots[j].getAmount() < MAX_STACK) {
                    int moved = Math.min(MAX_STACK - slots[j].getAmount(), rest);
                    slots[j].setAmount(slots[j].getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int j = 0; j < slots.length && rest > 0; j++) {
                if (slots[j] == null) {
                    int moved = Math.min(MAX_STACK, rest);
                    // Only type, amount and data value carry over, where Bukkit stores a copy of
                    // the given item with its enchantments.
                    slots[j] = new ItemStack(item.getType(), moved, item.getData().getData());
                    rest -= moved;
                }
            }
            if (rest > 0) {
                leftover.put(i, new ItemStack(item.getType(), rest, item.getData().getData()));
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<Integer, ItemStack>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // Read first: the item may be one of the stacks in this inventory.
            int rest = item.getAmount();
            for (int j = 0; j < slots.length && rest > 0; j++) {
                if (slots[j] != null && slots[j].isSimilar(item)) {
                    int taken = Math.min(slots[j].getAmount(), rest);
                    rest -= taken;
                    if (slots[j].getAmount() - taken <= 0) {
                        slots[j] = null;
                    } else {
                        slots[j].setAmount(slots[j].getAmount() - taken);
                    }
                }
            }
            if (rest > 0) {
                leftover.put(i, new ItemStack(item.getType(), rest, item.getData().getData()));
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
