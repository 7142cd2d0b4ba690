/*
 * Handles player-facing tribe rules: it blocks combat in tribe spawn chunks according to the PvP
 * and PvE config switches, damages players whose ender pearls land in a foreign claim, reroutes
 * tribe chat, and guards buttons, levers, pressure plates and paintings. Joining players are
 * registered and cached, then told about invites and tribe notices. Move, teleport and respawn
 * handlers announce claim borders and spawn chunks and send members back to their tribe spawn.
 * Lookups go through the plugin's backend and residents map and the ChunkAPI and TribeAPI helpers,
 * with "None" meaning unclaimed.
 */
package com.cyvania.tribesnextdoor.listeners;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ChunkAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.data.MySQLBackend;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.Permissions;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PlayerListener implements Listener {
    private TribesNextDoor plugin = TribesNextDoor.getInstance();
    private Config config = plugin.getTribeConfig();

    @EventHandler
    public void spawnProtection(EntityDamageByEntityEvent e) {
        Entity damaged = e.getEntity();
        Entity damager = e.getDamager();
        // With both PvP and PvE allowed there is nothing to block, so no chunk lookups are made.
        if (config.isAllowPvEInSpawn() && config.isAllowPvPInSpawn()) {
            return;
        } else if (damager instanceof Projectile) {
            Entity shooter = ((Projectile) damager).getShooter();
            // For projectiles, the shooter's position decides the attacker's claim and spawn chunk,
            // not the projectile's; one with no shooter, as from a dispenser, stands for itself.
            Entity from = shooter != null ? shooter : damager;
            String damagedChunkOwner = ChunkAPI.getOwnerName(damaged.getLocation().getChunk());
            String damagerChunkOwner = ChunkAPI.getOwnerName(from.getLocation().getChunk());
            // Combat where neither side stands in a claim is never restricted.
            if (damagedChunkOwner.equals("None") && damagerChunkOwner.equals("None")) {
                return;
            } else {
                // An unclaimed side looks up "none", which yields null unless a tribe has that
                // name; the null checks below treat it as not a spawn chunk.
                Tribe damagedChunkTribe = TribeAPI.getTribes().get(damagedChunkOwner.toLowerCase());
                Tribe damagerChunkTribe = TribeAPI.getTribes().get(damagerChunkOwner.toLowerCase());
                // Protection applies if either the victim or the attacker stands in the spawn
                // chunk of the tribe owning that chunk.
                if (damagedChunkTribe != null && damagedChunkTribe.getSpawn().chunk == damaged.getLocation().getChunk() || damagerChunkTribe != null && damagerChunkTribe.getSpawn().chunk == from.getLocation().getChunk()) {
                    // Rules are chosen by the shooter, not the projectile: an arrow with no
                    // shooter falls into the last branch and is governed by the PvE switch even
                    // when it hits a player. Example: with PvP off and PvE on, a player's arrow
                    // hitting a player in spawn is cancelled, while a skeleton's arrow on that
                    // player is allowed.
                    if (shooter instanceof Player && !(damaged instanceof Player) && !config.isAllowPvEInSpawn()) {
                        e.setCancelled(true);
                    } else if (shooter instanceof Player && damaged instanceof Player && !config.isAllowPvPInSpawn()) {
                        e.setCancelled(true);
                    } else if (!(shooter instanceof Player) && !config.isAllowPvEInSpawn()) {
                        e.setCancelled(true);
                    }
                }
            }
        } else {
            String damagedChunkOwner = ChunkAPI.getOwnerName(damaged.getLocation().getChunk());
            String damagerChunkOwner = ChunkAPI.getOwnerName(damager.getLocation().getChunk());
            if (damagedChunkOwner.equals("None") && damagerChunkOwner.equals("None")) {
                return;
            } else {
                Tribe damagedChunkTribe = TribeAPI.getTribes().get(damagedChunkOwner.toLowerCase());
                Tribe damagerChunkTribe = TribeAPI.getTribes().get(damagerChunkOwner.toLowerCase());
                // Same spawn-chunk test as for projectiles, using the direct attacker's own
                // position.
                if (damagedChunkTribe != null && damagedChunkTribe.getSpawn().chunk == damaged.getLocation().getChunk() || damagerChunkTribe != null && damagerChunkTribe.getSpawn().chunk == damager.getLocation().getChunk()) {
                    if (damager instanceof Player && !(damaged instanceof Player) && !config.isAllowPvEInSpawn()) {
                        e.setCancelled(true);
                    } else if (damager instanceof Player && damaged instanceof Player && !config.isAllowPvPInSpawn()) {
                        e.setCancelled(true);
                    } else if (!(damager instanceof Player) && !config.isAllowPvEInSpawn()) {
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void enderpearl(PlayerTeleportEvent e) {
        // Only ender pearl teleports are checked, and the teleport itself is never cancelled; the
        // landing player just takes the configured damage.
        if (e.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            Player player = e.getPlayer();
            Chunk chunk = e.getTo().getChunk();
            if (!Permissions.hasTribeBypassPerm(player)) {
                if (!ChunkAPI.getOwnerName(chunk).equals("None")) {
                    Resident resident = plugin.getBackend().getResident(player.getName());
                    Tribe tribe = resident.getTribe();
                    if (TribeAPI.getTribe(ChunkAPI.getOwnerName(chunk)).getWorld().getEnvironment() == chunk.getWorld().getEnvironment()) {
                        // Players in no tribe or in another tribe are damaged; members landing in
                        // their own tribe's claim are not.
                        if (!resident.isInTribe() || !ChunkAPI.getOwnerName(chunk).equals(tribe.getName())) {
                            player.damage(config.getEnderpearlDamage());
                        }
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void chat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        Resident resident = plugin.getBackend().getResident(player.getName());
        String msg = e.getMessage();
        // Players in the tribe chat set have the public message cancelled and sent to their own
        // tribe instead, then passed to the config's verbose logger.
        if (plugin.getTribeChat().contains(player.getName())) {
            e.setCancelled(true);
            Tribe tribe = resident.getTribe();
            tribe.sendTribeChatMsg(player, msg);
            config.verboseLogging(Level.INFO, "[" + tribe.getName() + "] " + player.getName() + ": " + msg);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void interact(PlayerInteractEvent e) {
        Block block = e.getClickedBlock();
        if (block != null && block.getType() != Material.AIR) {
            // Only buttons, levers, stone pressure plates and paintings are guarded, with PHYSICAL
            // covering a player stepping on a plate; without ignoreCancelled this also runs for
            // interactions already cancelled.
            if ((block.getType() == Material.STONE_BUTTON || block.getType() == Material.LEVER || block.getType() == Material.STONE_PLATE || block.getType() == Material.PAINTING) && (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.PHYSICAL)) {
                Player player = e.getPlayer();
                Resident resident = plugin.getBackend().getResident(player.getName());
                String chunkOwner = ChunkAPI.getOwnerName(block.getChunk());
                if (!Permissions.hasTribeBypassPerm(player)) {
                    if (!chunkOwner.equals("None")) {
                        // Apart from bypass holders, only members of the tribe whose exact name
                        // owns the chunk may use these blocks.
                        if (!resident.isInTribe() || !chunkOwner.equals(resident.getTribe().getName())) {
                            e.setCancelled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * MONITOR priority lets every other join handler run first.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void join(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        player.sendMessage(Message.prefix + ChatColor.AQUA + "Running tribes version " + ChatColor.WHITE + plugin.getDescription().getVersion());
        // With the MySQL backend the player is registered there and, if not cached, the resident
        // is loaded from it; other backends get a new Resident. This fills the residents map
        // before the backend lookup below.
        if (plugin.getBackend() instanceof MySQLBackend) {
            ((MySQLBackend)plugin.getBackend()).addPlayer(player);
        }
        if (!plugin.getResidents().containsKey(player.getName())) {
            if (plugin.getBackend() instanceof MySQLBackend) {
                plugin.getResidents().put(player.getName(), ((MySQLBackend)plugin.getBackend()).getResident(player.getName()));
            } else {
                plugin.getResidents().put(player.getName(), new Resident(player));
            }
        }

        Resident resident = plugin.getBackend().getResident(player.getName());
        // Pending invites are shown only to players not already in a tribe.
        if (!resident.isInTribe() && plugin.getInvites().containsKey(player.getName())) {
            player.sendMessage(Message.prefix + ChatColor.AQUA + "You have been invited to the tribe: " + plugin.getInvites().get(player.getName()));
            player.sendMessage(Message.prefix + ChatColor.AQUA + "Type " + ChatColor.WHITE + "/t accept " + ChatColor.AQUA + "to accept it, or" + ChatColor.WHITE + " /t decline " + ChatColor.AQUA + "to decline it");
        }
        if (resident.isInTribe()) {
            // Example: with a preferred minimum of 3 and a tribe of 2 residents the chief is
            // warned; ordinary members never are.
            if (resident.isChief() && resident.getTribe().getResidents().size() < config.getPreferredMinimumAmount()) {
                player.sendMessage(ChatColor.DARK_RED + "**YOU HAVE UNDER THE PREFFERED AMOUNT OF PEOPLE IN YOUR TRIBE**");
            }
            if (resident.isInTribe()) {
                // The tribe's join message may use '&' colour codes, translated before sending.
                player.sendMessage(resident.getTribe().getName() + ": " + ChatColor.translateAlternateColorCodes('&', resident.getTribe().getJoinMsg()));
            }
            if (resident.isChief()) {
                // Only the chief is told about pending civilisation invites.
                if (resident.getTribe().hasCivInvite()) {
                    player.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has been invited to join the civilisation(s): " + ChatColor.WHITE + resident.getTribe().getCivInviteNames());
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void move(PlayerMoveEvent e) {
        // Runs at MONITOR and skips cancelled moves; nothing happens unless the move crosses into
        // a different chunk.
        Chunk to = e.getTo().getChunk();
        Chunk from = e.getFrom().getChunk();
        if (from != to) {
            Player player = e.getPlayer();
            String toTb = ChunkAPI.getOwnerName(to);
            String fromTb = ChunkAPI.getOwnerName(from);
            // A leave notice goes out only when stepping from a claim into unclaimed land, and an
            // enter notice only for the reverse, so walking straight from one tribe's claim into
            // another's shows neither.
            if (toTb.equals("None") && !fromTb.equals("None")) {
                if (toTb.equals("None") && TribeAPI.getTribe(fromTb).getWorld().getEnvironment() == player.getWorld().getEnvironment()) {
                    player.sendMessage(Message.LEAVE_TRIBE + ChatColor.GOLD + fromTb);
                }
            }

            if (fromTb.equals("None") && !toTb.equals("None")) {
                if (!toTb.equals("None") && TribeAPI.getTribe(toTb).getWorld().getEnvironment() == player.getWorld().getEnvironment()) {
                    player.sendMessage(Message.ENTER_TRIBE + ChatColor.GOLD + toTb);
                }
            }
            if (!toTb.equals("None")) {
                // The spawn marker shows whenever the new chunk is its tribe's spawn chunk, even
                // when arriving from another chunk of the same tribe.
                if (TribeAPI.getTribes().get(toTb.toLowerCase()).getSpawnLoc().getChunk() == to) {
                    player.sendMessage(ChatColor.DARK_GREEN + "[" + ChatColor.GOLD + "Spawn" + ChatColor.DARK_GREEN + "]");
                }
            }
        }
    }

    @EventHandler
    public void respawn(PlayerRespawnEvent e) {
        Player player = e.getPlayer();
        Resident resident = plugin.getBackend().getResident(player.getName());
        // Members respawn at their tribe spawn when their tribe's world has the same environment
        // as the player's current world; otherwise the default respawn location stands.
        if (resident.isInTribe()) {
            if (resident.getTribe().getWorld().getEnvironment() == player.getWorld().getEnvironment()) {
                e.setRespawnLocation(resident.getTribe().getSpawnLoc());
            }
        }
    }

    /**
     * MONITOR without ignoreCancelled, so the notice also goes out for teleports another handler
     * cancelled. Unlike move, it announces entering even from a chunk of the same tribe, and ender
     * pearl teleports reach both this and the ender pearl handler.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void teleport(PlayerTeleportEvent e) {
        Player player = e.getPlayer();
        Chunk to = e.getTo().getChunk();
        String toTb = ChunkAPI.getOwnerName(to);
        if (to != e.getFrom().getChunk() && !toTb.equals("None")) {
            Tribe tribe = TribeAPI.getTribes().get(toTb.toLowerCase());
            if (tribe.getWorld().getEnvironment() == to.getWorld().getEnvironment()) {
                player.sendMessage(Message.prefix + ChatColor.AQUA + "Entering the tribe " + ChatColor.WHITE + toTb);
                if (tribe.getSpawnLoc().getChunk() == to) {
                    player.sendMessage(ChatColor.YELLOW + "[" + ChatColor.WHITE + "Spawn" + ChatColor.YELLOW + "]");
                }
            }
        }
    }
}
