/*
 * Collects tribe helpers on Bukkit objects: inventory checks and item removal, a timestamped copy
 * of the YAML config and tribe data files, and a string form for chunk coordinates. The plugin
 * singleton taken at construction is used only by backup. One removeItem works on a player by
 * Material and reports shortages in chat; the other works on any inventory by type id and data
 * byte and returns it.
 */
package com.cyvania.tribesnextdoor.util;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.data.YMLBackend;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.FileUtil;

public class TribeUtil {

    public TribesNextDoor plugin;

    public TribeUtil() {
        plugin = TribesNextDoor.getInstance();
    }

    public List<String> names = new ArrayList<String>();

    /**
     * Bukkit's contains with an amount sums matching stacks, so stacks of 10 and 5 satisfy a
     * request for 12.
     */
    public boolean checkItem(Player player, Material item, int amount) {

        return player.getInventory().contains(item, amount);
    }

    public void removeItem(Player player, Material item, int amount) {
        if (checkItem(player, item, amount)) {
            player.getInventory().removeItem(new ItemStack(item, amount));
        } else {
            player.sendMessage(ChatColor.RED + "You do not have the correct items in your inventory");
        }

    }

    // Copies config.yml and TribeData.yml into a timestamped Backup folder (YML backend only)
    public void backup() throws IOException {
        // Other backends get no backup; the method returns without writing anything.
        if (plugin.getBackend() instanceof YMLBackend) {
            // Hyphens stand in for colons in the time so the folder name is valid on file systems
            // that reject colons.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            Calendar cal = Calendar.getInstance();
            String name = dateFormat.format(cal.getTime());
            File path = new File(plugin.getDataFolder() + File.separator + "Backup" + File.separator + name);
            File file = new File(path, "config.yml");
            File tribesFD = new File(path, "TribeData.yml");
            // Directories must exist before createNewFile, which throws when the parent folder is
            // missing.
            path.mkdirs();
            file.createNewFile();
            tribesFD.createNewFile();
            FileUtil.copy(new File(plugin.getDataFolder() + File.separator + "config.yml"), file);
            FileUtil.copy(new File(plugin.getDataFolder() + File.separator + "Data", "TribeData.yml"), tribesFD);
        }
    }

    // Stores the chunk as "x,z"
    public String writeChunk(Chunk chunk) {

        return chunk.getX() + "," + chunk.getZ();

    }

    /**
     * Air always counts as present; other stacks match on type id and data byte and their amounts
     * are summed, so stacks of 10 and 5 meet an amount of 12.
     */
    public boolean containsIs(Inventory inventory, ItemStack item, int amount) {
        if (item.getType() == Material.AIR) {
            return true;
        }

        int found = 0;

        for (ItemStack ist : inventory.getContents()) {
            if ((ist != null) && (ist.getTypeId() == item.getTypeId()) && (ist.getData().getData() == item.getData().getData())) {
                found += ist.getAmount();
            }
        }

        if (found >= amount) {
            return true;
        }

        return false;
    }

    public Inventory removeItem(Inventory inventory, ItemStack item, int amount) {
        int removed = 0;

        if (containsIs(inventory, item, amount)) {
            for (ItemStack ist : inventory) {
                // Stacks match as in containsIs; whole stacks go until the rest fits in one.
                if ((ist != null) && (ist.getTypeId() == item.getTypeId()) && (ist.getData().getData() == item.getData().getData())) {
                    if (removed < amount) {
                        // With amount 12 and matching stacks of 10 then 5, the first goes whole
                        // (removed 10) and the second is cut from 5 to 3.
                        if (ist.getAmount() <= amount - removed) {
                            inventory.removeItem(ist);
                            removed += ist.getAmount();
                        } else {
                            ist.setAmount(ist.getAmount() - (amount - removed));
                            removed = amount;
                        }
                    } else {
                        // Once the amount is reached, the next matching stack ends the loop early.
                        return inventory;
                    }
                }
            }
        }
        return inventory;
    }
}
