/*
 * Stores tribe and civilisation state in two YAML files under the plugin's Data folder, with one
 * top-level section per tribe or civilisation, keyed by its name. Each write method copies the
 * current values from the in-memory Tribe or Civilisation into the configuration and then calls
 * save, which writes both files. On startup, loadTribes runs first; loadChunks, loadResidents and
 * loadCivilisations then read the plugin's tribe map, so that map must be registered before they
 * run. A tribe points to its civilisation through a Civilisation string that holds "None" when it
 * has none, and a civilisation points back through MainTribe.
 */
package com.cyvania.tribesnextdoor.data;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.tribe.TribeSpawn;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class YMLBackend implements Backend {

    /**
     * These four fields are set by init: tribeData holds one section per tribe name, and civData
     * holds one per civilisation name.
     */
    public File tribeDataFile = null;
    public FileConfiguration tribeData = null;
    public File civDataFile = null;
    public FileConfiguration civData = null;
    /**
     * The plugin instance is fetched when the backend is built, so it must already exist at that
     * point; its util turns a Chunk into the string key kept in chunk lists.
     */
    private TribesNextDoor plugin = TribesNextDoor.getInstance();
    private TribeUtil util = plugin.getUtil();

    /**
     * Running init here means both files exist and are loaded before any other method touches the
     * configurations.
     */
    public YMLBackend() {
        init();
        this.plugin.getLogger().info("YML Backend loaded");
    }

    @Override
    public void init() {
        // The path resolves to the plugin data folder, then Data, then TribeData.yml; mkdirs
        // creates the Data directory if needed. A failure to create the file is only printed, and
        // loading then goes ahead.
        this.tribeDataFile = new File(this.plugin.getDataFolder() + File.separator + "Data", "TribeData.yml");
        this.tribeDataFile.getParentFile().mkdirs();
        if (!this.tribeDataFile.exists()) {
            try {
                this.tribeDataFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.tribeData = YamlConfiguration.loadConfiguration(this.tribeDataFile);

        this.civDataFile = new File(this.plugin.getDataFolder() + File.separator + "Data", "CivilisationData.yml");
        this.civDataFile.getParentFile().mkdirs();
        if (!this.civDataFile.exists()) {
            try {
                this.civDataFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.civData = YamlConfiguration.loadConfiguration(this.civDataFile);

        // Saving right away writes both configurations back to their files.
        this.save();
    }

    @Override
    public void addElder(Tribe tribe, String elder) {
        // The whole elder list is rewritten from the tribe, so the caller must add the elder to
        // the Tribe first; the elder argument is not read here.
        this.tribeData.set(tribe.getName() + ".Elders", tribe.getElderNameList());
        this.save();
    }

    @Override
    public void addMember(Tribe tribe, String member) {
        // As with elders, the full resident name list is copied from the tribe, so the member must
        // already be in the tribe's residents.
        this.tribeData.set(tribe.getName() + ".Residents", tribe.getResidentNames());

        this.save();
    }

    @Override
    public void changeChief(Tribe tribe, String newChief) {
        // Unlike the list updates, the chief name is written straight from the argument, not read
        // back from the tribe.
        this.tribeData.set(tribe.getName() + ".Chief", newChief);
        this.save();
    }

    @Override
    public void deleteTribe(Tribe tribe) {
        //Removes from database
        this.tribeData.set(tribe.getName(), null);
        // Removes top-level entries that point to this tribe
        for (String s : this.tribeData.getKeys(false)) {
            if (this.tribeData.getString(s).equals(tribe.getName())) {
                this.tribeData.set(s, null);
            }
        }
        this.save();
    }

    @Override
    public void makeTribe(Tribe tribe, Chunk chunk) {
        List<String> chunks = tribe.getChunks();
        // The claimed chunk's string key is appended to the list from getChunks, and that list is
        // stored as Chunks below.
        chunks.add(util.writeChunk(chunk));
        //Writes the new tribe's data
        this.tribeData.set(tribe.getName() + ".Name", tribe.getName());
        this.tribeData.set(tribe.getName() + ".Chief", tribe.getChief());
        this.tribeData.set(tribe.getName() + ".Residents", tribe.getResidentNames());
        this.tribeData.set(tribe.getName() + ".Elders", tribe.getElderNameList());
        // Spawn is stored as its serialized map; tribeInit rebuilds it from this section with
        // getValues(true).
        this.tribeData.set(tribe.getName() + ".Spawn", tribe.getSpawn().serialize());
        this.tribeData.set(tribe.getName() + ".Maker", tribe.getMaker());
        this.tribeData.set(tribe.getName() + ".Chunks", chunks);
        this.tribeData.set(tribe.getName() + ".World", tribe.getWorld().getName());
        this.tribeData.set(tribe.getName() + ".ExtraChunks", tribe.getExtraChunks());
        this.tribeData.set(tribe.getName() + ".BonusChunks", tribe.getBonusChunks());
        this.tribeData.set(tribe.getName() + ".TribeMsg", tribe.getJoinMsg());
        this.tribeData.set(tribe.getName() + ".Civilisation", tribe.getCivilisationName());
        this.tribeData.set(tribe.getName() + ".Open", tribe.isOpen());
        this.save();
    }

    @Override
    public void removeElder(Tribe tribe, String name) {
        this.tribeData.set(tribe.getName() + ".Elders", tribe.getElderNameList());
        this.save();
    }

    @Override
    public void removeFromTribe(Tribe tribe, String name) {
        this.tribeData.set(tribe.getName() + ".Residents", tribe.getResidentNames());
        this.tribeData.set(tribe.getName() + ".Elders", tribe.getElderNameList());
        this.save();
    }

    @Override
    public void renameTribe(Tribe tribe, String newName) {
        // The old section is dropped first, and every field is then rebuilt under newName from the
        // tribe object, so the tribe must still hold its current data while it answers to its old
        // name.
        this.tribeData.set(tribe.getName(), null);

        this.tribeData.set(newName + ".Name", newName);
        this.tribeData.set(newName + ".Chief", tribe.getChief());
        this.tribeData.set(newName + ".Residents", tribe.getResidentNames());
        this.tribeData.set(newName + ".Elders", tribe.getElderNameList());
        this.tribeData.set(newName + ".Spawn", tribe.getSpawn().serialize());
        this.tribeData.set(newName + ".Maker", tribe.getMaker());
        this.tribeData.set(newName + ".Chunks", tribe.getChunks());
        this.tribeData.set(newName + ".World", tribe.getWorld().getName());
        this.tribeData.set(newName + ".ExtraChunks", tribe.getExtraChunks());
        this.tribeData.set(newName + ".BonusChunks", tribe.getBonusChunks());
        this.tribeData.set(newName + ".TribeMsg", tribe.getJoinMsg());
        this.tribeData.set(newName + ".Civilisation", tribe.getCivilisationName());
        this.tribeData.set(newName + ".Open", tribe.isOpen());
        // A civilisation led by this tribe keeps it as main tribe under the new name.
        if (tribe.isMainCivTribe()) {
            this.civData.set(tribe.getCivilisationName() + ".MainTribe", newName);
        }
        this.save();
    }

    @Override
    public void setBonusChunks(Tribe tribe, int bonus) {
        this.tribeData.set(tribe.getName() + ".BonusChunks", bonus);
        this.save();
    }

    @Override
    public void setJoinMsg(Tribe tribe, String msg) {
        this.tribeData.set(tribe.getName() + ".TribeMsg", msg);
        this.save();
    }

    @Override
    public void setSpawn(Tribe tribe, Player player) {
        // The spawn is read from the tribe and the player argument is not used, so the caller must
        // update the tribe's spawn first.
        this.tribeData.set(tribe.getName() + ".Spawn", tribe.getSpawn().serialize());
        this.save();
    }

    @Override
    public Map<String, Tribe> loadTribes() {
        Map<String, Tribe> map = new HashMap<String, Tribe>();
        // Each top-level key is a tribe name. The map key is lower-cased, but the Tribe keeps the
        // name as stored.
        for (String s : this.tribeData.getKeys(false)) {
            Tribe tribe = new Tribe(s);
            this.tribeInit(tribe);
            map.put(s.toLowerCase(), tribe);
            // The chief match is case-sensitive: the resident whose name equals the stored Chief
            // string gets the Chief role, and every other resident gets Resident.
            for (String residentName : this.tribeData.getStringList(tribe.getName() + ".Residents")) {
                Resident resident = new Resident(residentName);
                tribe.getResidents().add(resident);
                resident.setTribe(tribe);

                if (tribe.getChief().equals(resident.getName())) {
                    resident.setRole("Chief");
                } else {
                    resident.setRole("Resident");
                }
            }
            List<Resident> elders = new ArrayList<Resident>();
            // Elders are stored as getElderNameList() wrote them, "a, b, ", and are taken from the
            // tribe's own residents.
            for (String elder : this.tribeData.getString(tribe.getName() + ".Elders", "").split(", ")) {
                // For example, the string "Ann, Bob, " splits into Ann and Bob, because
                // String.split drops the trailing empty string. Each name found among the
                // residents gets the Elder role, which overrides Chief, and names that are not
                // residents are dropped.
                for (Resident resident : tribe.getResidents()) {
                    if (resident.getName().equals(elder)) {
                        resident.setRole("Elder");
                        elders.add(resident);
                    }
                }
            }
            tribe.setElders(elders);
        }
        return map;
    }

    @Override
    public Map<String, String> loadChunks() {
        Map<String, String> map = new HashMap<String, String>();
        // This reads the plugin's tribe map, not the file, so loadTribes' result must be
        // registered first.
        for (Tribe tribe : this.plugin.getTribes().values()) {
            for (String s : tribe.getChunks()) {
                // If two tribes list the same chunk, the first one the HashMap yields keeps it, so
                // which owner wins is not fixed.
                if (!map.containsKey(s)) {
                    map.put(s, tribe.getName());
                }
            }
        }
        return map;
    }

    @Override
    public Map<String, Resident> loadResidents() {
        Map<String, Resident> map = new HashMap<String, Resident>();
        for (Tribe tribe : this.plugin.getTribes().values()) {
            for (Resident res : tribe.getResidents()) {
                // Entries are keyed by exact name, and a later resident with the same name
                // replaces an earlier one.
                map.put(res.getName(), res);
            }
        }
        return map;
    }

    @Override
    public Map<String, Civilisation> loadCivilisations() {
        Map<String, Civilisation> map = new HashMap<String, Civilisation>();
        for (String s : this.civData.getKeys(false)) {
            Civilisation civ = new Civilisation(s);
            // The main tribe is looked up through TribeAPI, so tribes must be loaded and
            // registered before civilisations.
            civ.setMainTribe(TribeAPI.getTribe(this.civData.getString(s + ".MainTribe")));
            civ.getMainTribe().setCivilisation(civ);
            // The main tribe comes first in the list, as in a new civilisation.
            civ.getTribes().add(civ.getMainTribe());
            for (Tribe tribe : plugin.getTribes().values()) {
                // The main tribe was already added above, so it is skipped here to keep it from
                // being listed twice.
                if (tribe.getName().equals(civ.getMainTribe().getName())) {
                    continue;
                }
                // Membership is decided by an exact match between the tribe's stored Civilisation
                // string and this civilisation's name.
                if (tribeData.getString(tribe.getName() + ".Civilisation").equals(civ.getName())) {
                    civ.addTribe(tribe);
                }
            }
            map.put(civ.getName(), civ);
        }
        return map;
    }

    @Override
    public void save() {
        // The tribe file is written first; if that throws, the civilisation file is not written on
        // this call.
        try {
            this.tribeData.save(this.tribeDataFile);
            this.civData.save(this.civDataFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void tribeInit(Tribe tribe) {
        // Every stored field except Residents, Elders and Civilisation is read here; loadTribes
        // fills the residents and elders, and loadCivilisations links the civilisation.
        tribe.setChief(this.tribeData.getString(tribe.getName() + ".Chief"));
        tribe.setMaker(this.tribeData.getString(tribe.getName() + ".Maker"));
        tribe.setSpawn(new TribeSpawn(this.tribeData.getConfigurationSection(tribe.getName() + ".Spawn").getValues(true)));
        tribe.setChunks(this.tribeData.getStringList(tribe.getName() + ".Chunks"));
        // Bukkit.getWorld returns null when no loaded world has the stored name.
        tribe.setWorld(Bukkit.getWorld(this.tribeData.getString(tribe.getName() + ".World")));
        tribe.setExtraChunks(this.tribeData.getStringList(tribe.getName() + ".ExtraChunks"));
        tribe.setBonusChunks(this.tribeData.getInt(tribe.getName() + ".BonusChunks"));
        tribe.setJoinMsg(this.tribeData.getString(tribe.getName() + ".TribeMsg"));
        tribe.setOpen(this.tribeData.getBoolean(tribe.getName() + ".Open"));
        // The list starts empty so that loadTribes can append residents to it.
        tribe.setResidents(new ArrayList<Resident>());
    }

    @Override
    public void claimChunk(Tribe tribe, Chunk chunk, boolean extra) {
        // Extra chunks are in the chunk list too, so it is written either way.
        if (extra) {
            this.tribeData.set(tribe.getName() + ".ExtraChunks", tribe.getExtraChunks());
        }
        this.tribeData.set(tribe.getName() + ".Chunks", tribe.getChunks());
        this.save();
    }

    @Override
    public void unclaimChunk(Tribe tribe, Chunk chunk) {
        this.tribeData.set(tribe.getName() + ".Chunks", tribe.getChunks());
        this.tribeData.set(tribe.getName() + ".ExtraChunks", tribe.getExtraChunks());
        // Besides rewriting both chunk lists, this clears any top-level entry whose key is the
        // chunk's string form.
        this.tribeData.set(this.util.writeChunk(chunk), null);
        this.save();
    }

    @Override
    public Resident getResident(String name) {
        // The plugin's resident map works as a cache, so a name that is already known returns the
        // same object every time.
        if (this.plugin.getResidents().containsKey(name)) {
            return this.plugin.getResidents().get(name);
        } else {
            Resident resident = new Resident(name);
            for (Tribe tribe : this.plugin.getTribes().values()) {
                // Finding the tribe relies on Resident equality through contains, and the search
                // stops at the first tribe that matches.
                if (tribe.getResidents().contains(resident)) {
                    resident.setTribe(tribe);
                    break;
                }
            }
            // Roles are checked in this order: None with no tribe, then Chief by exact name, then
            // Elder, then Resident. For example, a name that is in no tribe gets None.
            if (resident.getTribe() == null) {
                resident.setRole("None");
            } else if (resident.getTribe().getChief().equals(name)) {
                resident.setRole("Chief");
            } else if (resident.getTribe().getElders().contains(resident)) {
                resident.setRole("Elder");
            } else {
                resident.setRole("Resident");
            }
            // The new resident is cached, so later calls for the same name skip the search.
            this.plugin.getResidents().put(name, resident);
            return resident;
        }
    }

    @Override
    public void setOpen(Tribe tribe, boolean open) {
        // The stored value comes from tribe.isOpen(), not from the open argument, so the tribe
        // must be updated first.
        this.tribeData.set(tribe.getName() + ".Open", tribe.isOpen());
        this.save();
    }

    @Override
    public void civilisationInit(Civilisation civilisation) {
        // The main tribe is resolved by the name stored under MainTribe, which needs that tribe to
        // be registered.
        civilisation.setMainTribe(TribeAPI.getTribe(this.civData.getString(civilisation.getName() + ".MainTribe")));
        this.save();
    }

    @Override
    public void addTribeToCiv(Civilisation civ, Tribe tribe) {
        this.tribeData.set(tribe.getName() + ".Civilisation", civ.getName());
        this.save();
    }

    @Override
    public void removeTribeFromCiv(Civilisation civ, Tribe tribe) {
        // "None" is the value for a tribe without a civilisation, the same one deleteCivilisation
        // writes.
        this.tribeData.set(tribe.getName() + ".Civilisation", "None");
        this.save();
    }

    @Override
    public void changeMainCivTribe(Civilisation civ, Tribe tribe) {
        this.civData.set(civ.getName() + ".MainTribe", tribe.getName());
        this.save();
    }

    @Override
    public void deleteCivilisation(Civilisation civ) {
        //Removes from database
        this.civData.set(civ.getName(), null);

        // Resets the civilisation of its tribes
        for (String s : this.tribeData.getKeys(false)) {
            // Each tribe whose stored Civilisation equals the deleted name is reset to "None".
            if (this.tribeData.getString(s + ".Civilisation").equals(civ.getName())) {
                this.tribeData.set(s + ".Civilisation", "None");
            }
        }
        this.save();
    }

    @Override
    public void setCivilisationName(Civilisation civ, String name) {
        // The section moves to the new name, and its tribes point at that name.
        this.civData.set(name + ".MainTribe", civ.getMainTribe().getName());
        this.civData.set(civ.getName(), null);
        for (Tribe tribe : civ.getTribes()) {
            this.tribeData.set(tribe.getName() + ".Civilisation", name);
        }
        this.save();
    }

    @Override
    public void makeNewCivilisation(Civilisation civ) {
        // Both sides of the link are written: the civilisation's MainTribe and the main tribe's
        // Civilisation.
        this.civData.set(civ.getName() + ".MainTribe", civ.getMainTribe().getName());
        this.tribeData.set(civ.getMainTribe().getName() + ".Civilisation", civ.getName());
        this.save();
    }

    @Override
    public void reload() {
        // Saving first writes the current in-memory values to disk before load replaces the
        // configuration contents. The Tribe and Civilisation objects are not rebuilt here.
        this.save();
        try {
            this.civData.load(civDataFile);
            // If loading the civilisation file throws, the tribe file is not reloaded on this
            // call.
            this.tribeData.load(tribeDataFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }
}
