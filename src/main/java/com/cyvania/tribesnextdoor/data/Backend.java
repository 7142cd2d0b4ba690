package com.cyvania.tribesnextdoor.data;

import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;

import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

/**
 * Storage contract for tribe, chunk, resident and civilisation data. Each load method returns a
 * String-keyed map, and each mutator takes the Tribe or Civilisation object it applies to, so
 * every implementation must handle all of these calls.
 */
public interface Backend {
    void init();

    Map<String, Tribe> loadTribes();

    void addElder(Tribe tribe, String n);

    void addMember(Tribe tribe, String n);

    void changeChief(Tribe tribe, String n);

    void deleteTribe(Tribe tribe);

    void makeTribe(Tribe tribe, Chunk chunk);

    void removeElder(Tribe tribe, String n);

    void removeFromTribe(Tribe tribe, String n);

    void renameTribe(Tribe tribe, String n);

    void setBonusChunks(Tribe tribe, int v);

    void setJoinMsg(Tribe tribe, String msg);

    void setSpawn(Tribe tribe, Player p);

    void save();

    void tribeInit(Tribe tribe);

    Map<String, String> loadChunks();

    void claimChunk(Tribe tribe, Chunk chunkObj, boolean isWilderness);

    void unclaimChunk(Tribe tribe, Chunk chunkObj);

    Resident getResident(String name);

    Map<String, Resident> loadResidents();

    void setOpen(Tribe tribe, boolean open);

    void civilisationInit(Civilisation c);

    void addTribeToCiv(Civilisation c, Tribe t);

    void removeTribeFromCiv(Civilisation c, Tribe t);

    void changeMainCivTribe(Civilisation c, Tribe t);

    void deleteCivilisation(Civilisation label);

    void setCivilisationName(Civilisation c, String name);

    void makeNewCivilisation(Civilisation c);

    Map<String, Civilisation> loadCivilisations();

    void reload();
}
