/*
 * Static wrappers for tribe management. Lookups go through the plugin's tribe map with lowercased
 * names, and mutations are delegated to the Tribe object itself. The Resident and Player overloads
 * each reduce to the player's name before calling the String version.
 */
package com.cyvania.tribesnextdoor.api;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TribeAPI {
	private static TribesNextDoor plugin = TribesNextDoor.getInstance();

	private TribeAPI() {
	}

	/**
	 * Creates a tribe
	 * 
	 * @param name the tribe to make
	 * @param chief the chief of the tribe
	 * @param maker the creator of the tribe
	 */
	public static void makeTribe(String name, String chief, String maker) {
		// The created Tribe is not kept or returned here, so callers get no handle to it.
		new Tribe(name, chief, maker);
	}

	public static void deleteTribe(Tribe tribe) {
		tribe.deleteTribe();
	}

	public static void deleteTribe(String name) {
		// The name must belong to an existing tribe; check with isTribe first, as getTribe gives
		// null otherwise.
		getTribe(name).deleteTribe();
	}

	/**
	 * Returns whether a tribe exists with the name <code>name</code>
	 * 
	 * @param name the name to check
	 * @return whether there is a tribe with the name <code>name</code>
	 */
	public static boolean isTribe(String name) {
		// Lowercasing makes the check case-insensitive: "Wolves" and "wolves" both look up the key
		// "wolves".
		return plugin.getTribes().containsKey(name.toLowerCase());
	}

	public static Tribe getTribe(String name) {
		// Returns null when no tribe has that name.
		return plugin.getTribes().containsKey(name.toLowerCase()) ? plugin.getTribes().get(name.toLowerCase()) : null;
	}

	public static Map<String, Tribe> getTribes() {
		// The live map is returned, so changes made through it alter plugin state.
		return plugin.getTribes();
	}

	public static void addToTribe(Tribe tribe, Resident resident) {
		addToTribe(tribe, resident.getName());
	}

	public static void addToTribe(Tribe tribe, Player player) {
		addToTribe(tribe, player.getName());
	}

	public static void addToTribe(Tribe tribe, String name) {
		// The server console is passed as the sender, so the change is attributed to the console
		// rather than to any player.
		tribe.addToTribe(name, Bukkit.getConsoleSender());
	}

	public static void removeFromTribe(Tribe tribe, Resident resident) {
		removeFromTribe(tribe, resident.getName());
	}

	public static void removeFromTribe(Tribe tribe, Player player) {
		removeFromTribe(tribe, player.getName());
	}

	public static void removeFromTribe(Tribe tribe, String name) {
		// As with adding, the console is the acting sender.
		tribe.removeFromTribe(name, Bukkit.getConsoleSender());
	}

	public static void changeChief(Tribe tribe, Resident resident) {
		changeChief(tribe, resident.getName());
	}

	public static void changeChief(Tribe tribe, Player newChief) {
		changeChief(tribe, newChief.getName());
	}

	public static void changeChief(Tribe tribe, String name) {
		// Delegates entirely to the tribe; no membership check is made here before the chief is
		// changed.
		tribe.changeChief(name);
	}

	public static void addElder(Tribe tribe, String name) {
		tribe.addElder(name);
	}

	public static void addElder(Tribe tribe, Resident resident) {
		addElder(tribe, resident.getName());
	}

	public static void addElder(Tribe tribe, Player player) {
		addElder(tribe, player.getName());
	}

	public static void removeElder(Tribe tribe, Resident resident) {
		removeElder(tribe, resident.getName());
	}

	public static void removeElder(Tribe tribe, Player player) {
		removeElder(tribe, player.getName());
	}

	public static void removeElder(Tribe tribe, String name) {
		tribe.removeElder(name);
	}
}
