package com.cyvania.tribesnextdoor.tribe;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.data.Backend;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Civilisation class for grouping multiple tribes together under one name
 *
 */
public class Civilisation {
    /**
     * A civilisation groups several tribes under one name. Every change goes through the Backend
     * in the same method, so the list in memory and the stored data stay in step.
     */
    private String name;
    private List<Tribe> tribes;
    private Tribe mainTribe;

    private Backend backend;
    private boolean allowTribeSpawnTps = true;

    /**
     * Make a new Civilisation
     *
     * @param name The name of the civilisation
     * @param main The main tribe of the civilisation
     */
    public Civilisation(String name, Tribe main) {
        this.name = name;
        // The main tribe is always the first entry, so a new civilisation has exactly one tribe.
        tribes = new ArrayList<Tribe>();
        mainTribe = main;
        tribes.add(main);
        backend = TribesNextDoor.getInstance().getBackend();
        // The tribe is linked back to this civilisation before it is stored.
        main.setCivilisation(this);
        backend.makeNewCivilisation(this);
    }

    /**
     * Gets an existing civilisation
     *
     * @param name The name of the civilisation
     */
    public Civilisation(String name) {
        this.name = name;
        backend = TribesNextDoor.getInstance().getBackend();
        // The list is created before civilisationInit runs, so that call sees an empty list, not
        // null.
        tribes = new ArrayList<Tribe>();
        backend.civilisationInit(this);
    }


    public void sendCivilisationChat(String sender, String message) {
        for (Tribe tribe : tribes) {
            for (Resident resident : tribe.getResidents()) {
                resident.sendMessage(ChatColor.DARK_AQUA + "{" + ChatColor.AQUA + sender + ChatColor.DARK_AQUA + "}" + ChatColor.AQUA + " " + message);
            }
        }
    }

    public void tpTribeSpawn(Player player, Tribe tribe) {
        // Teleports only when the flag is on (as it is from the start) and the tribe is a member.
        // Otherwise nothing happens and the player is not told.
        if (allowTribeSpawnTps && tribes.contains(tribe)) {
            player.teleport(tribe.getSpawnLoc());
        }
    }

    /**
     * Get the civilisation name
     *
     * @return The name of the civilisation
     */
    public String getName() {
        return name;
    }

    /**
     * Set a new civilisation name
     *
     * @param name The new name
     */
    public void setName(String name) {
        // The backend is called while this object still has the old name, so both names are
        // available to it.
        backend.setCivilisationName(this, name);
        // The plugin's map is keyed by name, so the civilisation moves to its new key.
        TribesNextDoor.getInstance().getCivilisations().remove(this.name);
        this.name = name;
        TribesNextDoor.getInstance().getCivilisations().put(name, this);
    }

    /**
     * Get the civilisation's main tribe
     *
     * @return The main tribe object
     */
    public Tribe getMainTribe() {
        return mainTribe;
    }

    /**
     * Set a new main tribe
     *
     * @param mainTribe The tribe to become the new main civ tribe
     */
    public void setMainTribe(Tribe mainTribe) {
        this.mainTribe = mainTribe;
        backend.changeMainCivTribe(this, mainTribe);
    }

    /**
     * Add a tribe to the civilisation
     * @param tribe The tribe to add
     */
    public void addTribe(Tribe tribe) {
        // An ArrayList keeps duplicates, so adding the same tribe twice stores it twice.
        tribes.add(tribe);
        tribe.setCivilisation(this);
        backend.addTribeToCiv(this, tribe);
    }

    /**
     * Remove a tribe from a civilisation
     * @param tribe The tribe to remove
     */
    public void removeTribe(Tribe tribe) {
        tribes.remove(tribe);
        tribe.setCivilisation(null);
        backend.removeTribeFromCiv(this, tribe);
    }

    /**
     * Deletes the civilisation: its tribes leave it, open invites to it go, and the plugin drops
     * it.
     */
    public void delete() {
        for (Tribe tribe : tribes) {
            tribe.setCivilisation(null);
        }
        backend.deleteCivilisation(this);
        TribesNextDoor.getInstance().getCivilisations().remove(name);
        for (Tribe invited : TribesNextDoor.getInstance().getTribes().values()) {
            invited.getCivInvites().remove(this);
        }
    }

    /**
     * Gets all the tribes
     *
     * @return The tribes
     */
    public final List<Tribe> getTribes() {
        // This is the live list. Editing it directly skips the backend and the tribe's
        // civilisation link.
        return tribes;
    }

    public final Backend getBackend() {
        return backend;
    }

    public final boolean isAllowTribeSpawnTps() {
        return allowTribeSpawnTps;
    }
    
    public String getOtherTribes() {
    	StringBuilder sb = new StringBuilder();
    	// A civilisation with only its main tribe has no other tribes and gets "None".
    	if(getTribes().size() == 1) {
    		return "None";
    	}
    	for(Tribe tribe: getTribes()) {
    		// Tribes are matched by name, not by identity. For tribes A (main), B and C, this
    		// yields "B, C, ".
    		if(!tribe.getName().equals(mainTribe.getName())) {
    			sb.append(tribe.getName());
    			sb.append(", ");
    		}
    	}
    	return sb.toString();
    }
}
