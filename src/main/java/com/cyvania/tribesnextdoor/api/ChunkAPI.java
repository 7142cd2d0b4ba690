package com.cyvania.tribesnextdoor.api;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Tribe;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

/**
 * Static helpers for chunk claims. They read the plugin's claimed map: the writeChunk string maps
 * to the owning tribe's name.
 */
public class ChunkAPI {
	/**
	 * Captured when the class first loads, so this class must not be used before onEnable has run.
	 */
	private static TribesNextDoor plugin = TribesNextDoor.getInstance();

	private ChunkAPI() {
	}

	/**
	 * Returns whether the chunk is claimed or not
	 * 
	 * @param chunk the chunk to test
	 * @return whether the chunk is owned by any tribe
	 */
	public static boolean isClaimed(Chunk chunk) {
		return plugin.getClaimed().containsKey(plugin.getUtil().writeChunk(chunk));
	}

	/**
	 * Returns whether the chunk the <code>player</code> is on is claimed or not
	 * 
	 * @param player the player to test
	 * @return whether the chunk is owned by any tribe
	 */
	public static boolean isClaimed(Player player) {
		return isClaimed(player.getLocation().getChunk());
	}

	/**
	 * Gets the name of the tribe that owns the land
	 * 
	 * @param chunk the chunk to test
	 * @return the name of the tribe that owns this area, 'None' if not under
	 *         ownership
	 */
	public static String getOwnerName(Chunk chunk) {
		// Returns "None" as the text for an unclaimed chunk.
		return isClaimed(chunk) ? plugin.getClaimed().get(plugin.getUtil().writeChunk(chunk)) : "None";
	}

	/**
	 * Gets the name of the tribe that owns the land the <code>player</code>'s in
	 * 
	 * @param player the player to test
	 * @return the name of the tribe that owns this area, 'None' if not under
	 *         ownership
	 */
	public static String getOwnerName(Player player) {
		return getOwnerName(player.getLocation().getChunk());
	}

	/**
	 * Gets the tribe that owns the land, returns null if the chunk is not under
	 * ownership
	 * 
	 * @param chunk the chunk to test
	 * @return the tribe that owns this area, returns null if not owned
	 */
	public static Tribe getOwner(Chunk chunk) {
		// An unclaimed chunk passes "None" to TribeAPI.getTribe. That lowercases the name and
		// returns null unless a tribe is stored under "none".
		return TribeAPI.getTribe(getOwnerName(chunk));
	}

	/**
	 * Returns true if the passed tribe owns the chunk
	 * 
	 * @param tribe the tribe to test
	 * @param chunk the chunk to test
	 * @return if this tribe owns the chunk in question
	 */
	public static boolean ownsChunk(Tribe tribe, Chunk chunk) {
		// Exact, case-sensitive match against the name stored in the claim.
		return getOwnerName(chunk).equals(tribe.getName());
	}

	/**
	 * Claims the chunk the player is in for a tribe.
	 * 
	 * @param tribe the tribe looking to claim that land
	 * @param player the player that is getting the land claimed
	 */
	public static void legitClaim(Tribe tribe, Player player) {
		tribe.claimChunk(player.getLocation().getChunk(), player);
	}
}
