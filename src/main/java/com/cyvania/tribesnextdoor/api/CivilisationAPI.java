/*
 * Static lookups for a civilisation by name or by member tribe, plus a guarded add, reading the
 * plugin's live civilisation map.
 */
package com.cyvania.tribesnextdoor.api;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Tribe;

public class CivilisationAPI {
	private static TribesNextDoor plugin = TribesNextDoor.getInstance();

	private CivilisationAPI() {
	}

	public static boolean isCivilisation(String name) {
		// Matches the name exactly, without the lowercasing TribeAPI applies to tribe names.
		return plugin.getCivilisations().containsKey(name);
	}

	public static Civilisation getCivilisation(String name) {
		return isCivilisation(name) ? plugin.getCivilisations().get(name) : null;
	}

	public static Civilisation getCivilisation(Tribe tribe) {
		return tribe.isInCivilisation() ? tribe.getCivilisation() : null;
	}

	/**
	 * Does nothing if the tribe already belongs to any civilisation, so this never moves a tribe
	 * between civilisations.
	 */
	public static void addToCivilisation(Civilisation civ, Tribe tribe) {
		if (!tribe.isInCivilisation()) {
			civ.addTribe(tribe);
		}
	}
}
