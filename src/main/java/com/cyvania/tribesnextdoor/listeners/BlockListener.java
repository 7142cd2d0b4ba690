/*
 * Guards claimed chunks against outsiders: breaking blocks, placing blocks and emptying buckets
 * are cancelled when the chunk's owner, looked up through ChunkAPI, is a tribe other than the
 * player's, and explosions in claimed land are neutralised or undone. Each player handler treats
 * the owner name "None" as unclaimed and skips players with the tribe bypass permission. Every
 * handler acts only when the owning tribe's world has the same environment as the affected world.
 */
package com.cyvania.tribesnextdoor.listeners;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ChunkAPI;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.Permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;

public class BlockListener implements Listener {
    private TribesNextDoor plugin = TribesNextDoor.getInstance();
    private Config config = plugin.getTribeConfig();

    /**
     * LOWEST priority runs this check before handlers at higher priorities, and ignoreCancelled
     * skips events an earlier handler already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void blockBreak(BlockBreakEvent e) {
        Player player = e.getPlayer();
        Block block = e.getBlock();
        String chunkOwner = ChunkAPI.getOwnerName(e.getBlock().getChunk());
        if (!Permissions.hasTribeBypassPerm(player)) {
            if (!chunkOwner.equals("None")) {
                // Owners are looked up lowercased in the tribes map, but the membership test below
                // compares the exact name, so a chunk owned by "Oak" is open only to the tribe
                // named exactly "Oak".
                if (plugin.getTribes().get(chunkOwner.toLowerCase()).getWorld().getEnvironment() == block.getWorld().getEnvironment()) {
                    Resident resident = plugin.getBackend().getResident(player.getName());
                    Tribe tribe = resident.getTribe();
                    // Short-circuiting means the tribe's name is only read for residents who are
                    // in a tribe; anyone outside the owning tribe is refused, damaged by the
                    // configured amount and told why.
                    if (!resident.isInTribe() || !tribe.getName().equals(chunkOwner)) {
                        e.setCancelled(true);
                        player.damage(config.getTribeDamageOnBlockBreak());
                        player.sendMessage(Message.prefix + ChatColor.RED + "You can't break blocks in other peoples tribes");
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void blockPlace(BlockPlaceEvent e) {
        Player player = e.getPlayer();
        String chunkOwner = ChunkAPI.getOwnerName(e.getBlock().getChunk());
        if (!Permissions.hasTribeBypassPerm(player)) {
            if (!chunkOwner.equals("None")) {
                Tribe tribe = plugin.getBackend().getResident(player.getName()).getTribe();
                Block block = e.getBlock();
                Resident resident = plugin.getBackend().getResident(player.getName());
                if (!chunkOwner.equals("None")) {
                    if (plugin.getTribes().get(chunkOwner.toLowerCase()).getWorld().getEnvironment() == block.getWorld().getEnvironment()) {
                        // && binds tighter than ||, so this reads: in no tribe, or in a tribe
                        // whose name differs from the owner. Example: a member of "Pine" placing
                        // in a chunk owned by "Oak" is refused, while a member of "Oak" is
                        // allowed; no damage is dealt here.
                        if (!resident.isInTribe() || tribe != null && !tribe.getName().equals(chunkOwner)) {
                            e.setCancelled(true);
                            player.sendMessage(Message.prefix + ChatColor.RED + "Nope!");
                        }
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void explode(EntityExplodeEvent e) {
        if (config.isRegenGround()) {
            Entity entity = e.getEntity();
            final String entityChunkOwner = ChunkAPI.getOwnerName(entity.getLocation().getChunk());
            final Map<Block, Integer> id = new HashMap<Block, Integer>();
            if (!entityChunkOwner.equals("None")) {
                // Ownership is judged by the exploding entity's chunk, so an explosion started in
                // unclaimed land is left alone even if its blast reaches claimed blocks.
                if (plugin.getTribes().get(entityChunkOwner.toLowerCase()).getWorld().getEnvironment() == entity.getWorld().getEnvironment()) {
                    for (Block block : e.blockList()) {
                        String chunkOwner = ChunkAPI.getOwnerName(block.getChunk());
                        if (!chunkOwner.equals("None")) {
                            // Only blocks in claimed chunks are recorded, with their type id from
                            // before the blast, so unclaimed blocks in the same blast stay
                            // destroyed.
                            id.put(block, block.getTypeId());
                        }
                    }
                    if (!entityChunkOwner.equals("None")) {
                        // Creeper and primed TNT blasts lose their whole block list and break
                        // nothing, and they return before any restore is scheduled.
                        if (entity instanceof Creeper) {
                            e.blockList().clear();
                            return;
                        } else if (entity instanceof TNTPrimed) {
                            e.blockList().clear();
                            return;
                        }
                    }
                    // Put the recorded claimed blocks back shortly after the explosion
                    Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                        public void run() {
                            if (!id.isEmpty()) {
                                for (Block b : id.keySet()) {
                                    // Runs 10 ticks after the explosion, half a second at 20 ticks
                                    // per second, writing each saved type id back at its block's
                                    // location.
                                    e.getEntity().getWorld().getBlockAt(b.getLocation()).setTypeId(id.get(b));
                                }
                            }
                            id.clear();
                        }
                    }, 10);
                }
            }
        }
    }

    /**
     * Default priority without ignoreCancelled, so this also runs for bucket uses another handler
     * cancelled; the clicked block's chunk decides ownership, by the same membership rule as block
     * placing.
     */
    @EventHandler
    public void bucketEmpty(PlayerBucketEmptyEvent e) {
        Player player = e.getPlayer();
        Block block = e.getBlockClicked();
        String chunkOwner = ChunkAPI.getOwnerName(block.getChunk());
        if (!Permissions.hasTribeBypassPerm(player)) {
            if (!chunkOwner.equals("None")) {
                Tribe tribe = plugin.getBackend().getResident(player.getName()).getTribe();
                Resident resident = plugin.getBackend().getResident(player.getName());
                if (!chunkOwner.equals("None")) {
                    if (plugin.getTribes().get(chunkOwner.toLowerCase()).getWorld().getEnvironment() == block.getWorld().getEnvironment()) {
                        if (!resident.isInTribe() || tribe != null && !tribe.getName().equals(chunkOwner)) {
                            e.setCancelled(true);
                            player.sendMessage(Message.prefix + ChatColor.RED + "Empty your bucket elsewhere!");
                        }
                    }
                }
            }
        }
    }
}
