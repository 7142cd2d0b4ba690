/*
 * Declares the persistence contract for tribes, residents, claimed chunks and civilisations. Bulk
 * loaders return maps keyed by string, and each mutator names the tribe or civilisation it changes
 * plus the new value.
 */
package com.cyvania.tribesnextdoor.data;

import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;

import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

public interface Backend {
    /**
     * Takes no arguments, so any connection or file setup must come from state held by the
     * implementing object.
     */
    void init();

    Map<String, Tribe> loadTribes();

    void addElder(Tribe tribe, String elder);

    void addMember(Tribe tribe, String member);

    void changeChief(Tribe tribe, String newChief);

    void deleteTribe(Tribe tribe);

    void makeTribe(Tribe tribe, Chunk chunk);

    void removeElder(Tribe tribe, String name);

    void removeFromTribe(Tribe tribe, String name);

    void renameTribe(Tribe tribe, String newName);

    void setBonusChunks(Tribe tribe, int bonus);

    void setJoinMsg(Tribe tribe, String msg);

    void setSpawn(Tribe tribe, Player player);

    void save();

    void tribeInit(Tribe tribe);

    /**
     * Unlike the other loaders, this maps strings to strings rather than to domain objects.
     */
    Map<String, String> loadChunks();

    void claimChunk(Tribe tribe, Chunk chunk, boolean extra);

    void unclaimChunk(Tribe tribe, Chunk chunk);

    Resident getResident(String name);

    Map<String, Resident> loadResidents();

    void setOpen(Tribe tribe, boolean open);

    void civilisationInit(Civilisation civilisation);

    void addTribeToCiv(Civilisation civ, Tribe tribe);

    void removeTribeFromCiv(Civilisation civ, Tribe tribe);

    void changeMainCivTribe(Civilisation civ, Tribe tribe);

    void deleteCivilisation(Civilisation civ);

    void setCivilisationName(Civilisation civ, String name);

    void makeNewCivilisation(Civilisation civ);

    Map<String, Civilisation> loadCivilisations();

    /**
     * Sits beside init and save as the third whole-store operation, separate from the per-entity
     * mutators.
     */
    void reload();
}
