/*
 * Static helpers that answer resident questions given a player, a name or a Resident. Each
 * overload reduces its argument to a name and then does a backend lookup, an invite-map read or a
 * role check. Tribe-name resolution goes through TribeAPI.
 */
package com.cyvania.tribesnextdoor.api;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;

import org.bukkit.entity.Player;

public class ResidentAPI {
	private static TribesNextDoor plugin = TribesNextDoor.getInstance();

	private ResidentAPI() {
	}

	public static Resident getResident(String name) {
		// Residents come from the backend, not from the plugin's residents map.
		return plugin.getBackend().getResident(name);
	}

	public static Resident getResident(Player player) {
		return getResident(player.getName());
	}

	public static Tribe getTribe(Resident resident) {
		return resident.getTribe();
	}

	public static Tribe getTribe(Player player) {
		return getResident(player).getTribe();
	}

	public static Tribe getTribe(String name) {
		return getResident(name).getTribe();
	}

	public static boolean isInTribe(Resident resident) {
		return resident.isInTribe();
	}

	public static boolean isInTribe(Player player) {
		return getResident(player).isInTribe();
	}

	public static boolean isInTribe(String name) {
		return getResident(name).isInTribe();
	}

	public static boolean isInTribe(Resident resident, Tribe tribe) {
		return isInTribe(resident.getName(), tribe);
	}

	public static boolean isInTribe(Player player, Tribe tribe) {
		return isInTribe(player.getName(), tribe);
	}

	public static boolean isInTribe(String name, Tribe tribe) {
		// True only when the resident is in some tribe and that tribe equals the one given; a
		// tribeless resident gives false without comparing.
		return getResident(name).isInTribe() ? getResident(name).getTribe().equals(tribe) : false;
	}

	public static boolean hasInvite(Resident resident) {
		return hasInvite(resident.getName());
	}

	public static boolean hasInvite(Player player) {
		return hasInvite(player.getName());
	}

	public static boolean hasInvite(String name) {
		// Only checks for an entry under the player's name; the value is the inviting tribe's
		// name.
		return plugin.getInvites().containsKey(name);
	}

	public static String getInviteName(Resident resident) {
		return getInviteTribeName(resident.getName());
	}

	public static String getInviteName(Player player) {
		return getInviteTribeName(player.getName());
	}

	public static String getInviteTribeName(String name) {
		return plugin.getInvites().get(name);
	}

	public static Tribe getInviteTribe(Resident resident) {
		// Call only when hasInvite is true, since TribeAPI.getTribe lowercases whatever name it
		// receives.
		return TribeAPI.getTribe(ResidentAPI.getInviteName(resident));
	}

	public static Tribe getInviteTribe(Player player) {
		return TribeAPI.getTribe(ResidentAPI.getInviteName(player));
	}

	public static Tribe getInviteTribe(String name) {
		return TribeAPI.getTribe(ResidentAPI.getInviteTribeName(name));
	}

	public static boolean isChief(String name) {
		// Compares the role with the exact, case-sensitive string "Chief"; a resident outside any
		// tribe gives false before the role is read.
		return isInTribe(name) ? getResident(name).getRole().equals("Chief") : false;
	}

	public static boolean isChief(Player player) {
		return isChief(player.getName());
	}

	public static boolean isChief(Resident resident) {
		return isChief(resident.getName());
	}

	public static boolean isElder(String name) {
		// Same as isChief, but against the exact string "Elder".
		return isInTribe(name) ? getResident(name).getRole().equals("Elder") : false;
	}

	public static boolean isElder(Player player) {
		return isElder(player.getName());
	}

	public static boolean isElder(Resident resident) {
		return isElder(resident.getName());
	}
}
