/*
 * Stores tribes, civilisations, player roles and chunk claims in four MySQL tables, and turns each
 * in-game change straight into UPDATE, INSERT or DELETE statements keyed by name. Building the
 * backend runs init, which opens the connection and creates any missing tables. If the connection
 * fails, the plugin is told to switch backends and no table is touched. Loading has two phases:
 * the load methods build bare name-keyed maps, and tribeInit and civilisationInit later fill each
 * object from its rows. Tables refer to each other only by name strings, with 'None' marking an
 * unset tribe, role or civilisation, and each method catches and prints its SQLException.
 */
package com.cyvania.tribesnextdoor.data;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.MySQL;

import org.apache.commons.lang.NotImplementedException;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class MySQLBackend implements Backend {

    /**
     * Plugin settings, read only for the connection values in sqlConnection.
     */
    private Config config;
    private Logger log;
    /**
     * Connection wrapper that sqlConnection creates and opens; every statement in this class is
     * prepared or run through it.
     */
    public MySQL mysql;
    private TribesNextDoor plugin;
    /**
     * Turns a Chunk into the string key stored in chunkdata.name; claimChunk, makeTribe and
     * unclaimChunk all use it, so a claim can be found again for deletion.
     */
    private TribeUtil util;

    /**
     * Building the backend connects and prepares the tables at once, through init.
     */
    public MySQLBackend() {
        init();
    }

    @Override
    public void addElder(Tribe tribe, String name) {
        try {
            // The row is matched by player name, and the literal 'Elder' written here is what
            // tribeInit later filters on to rebuild the elder list.
            PreparedStatement prep = this.mysql.prepare("UPDATE playerdata SET role = 'Elder' WHERE name = ?");
            prep.setString(1, name);
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addMember(Tribe tribe, String member) {
        // Both updates match an existing playerdata row by name, so they change nothing for a
        // player that addPlayer never inserted.
        try {
            PreparedStatement prep = this.mysql.prepare("UPDATE playerdata SET tribe = ? WHERE name = ?");
            prep.setString(1, tribe.getName());
            prep.setString(2, member);
            prep.executeUpdate();

            // A new member's role is stored too.
            PreparedStatement prep2 = this.mysql.prepare("UPDATE playerdata SET role = ? WHERE name = ?");
            prep2.setString(1, "Resident");
            prep2.setString(2, member);
            prep2.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addPlayer(Player player) {
        // Players already in the plugin's residents cache are skipped. Otherwise INSERT IGNORE
        // with the unique name key leaves any existing row untouched, so a returning player keeps
        // their tribe and role, and a new row starts with the same 'None' markers that
        // removeFromTribe and deleteTribe write.
        if (!this.plugin.getResidents().containsKey(player.getName())) {
            try {
                PreparedStatement prep = this.mysql.prepare("INSERT IGNORE INTO playerdata "
                        + "(name, tribe, role) VALUES (?, 'None', 'None');");
                prep.setString(1, player.getName());
                prep.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addTribeToCiv(Civilisation civ, Tribe tribe) {
        try {
            // Membership in a civilisation is held only in tribedata.civilisation;
            // civilisationdata keeps just the main tribe, so nothing there changes.
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET civilisation = ? WHERE name = ?");
            prep.setString(1, civ.getName());
            prep.setString(2, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeChief(Tribe tribe, String newChief) {
        // Three updates in order: the new chief goes into the tribe row and gets role 'Chief',
        // then the name that tribe.getChief() returns at call time becomes 'Elder'. That last step
        // reads the in-memory Tribe, not the row just updated, so when the caller updates the
        // object decides which player is demoted.
        try {
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET chief = ? WHERE name = ?");
            prep.setString(1, newChief);
            prep.setString(2, tribe.getName());
            prep.executeUpdate();

            PreparedStatement prep2 = this.mysql.prepare("UPDATE playerdata SET role = 'Chief' WHERE name = ?");
            prep2.setString(1, newChief);
            prep2.executeUpdate();

            PreparedStatement prep3 = this.mysql.prepare("UPDATE playerdata SET role = 'Elder' WHERE name = ?");
            prep3.setString(1, tribe.getChief());
            prep3.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeMainCivTribe(Civilisation civ, Tribe tribe) {
        try {
            // Only the civilisationdata pointer moves; the tribe's own civilisation column is left
            // as it is.
            PreparedStatement prep = this.mysql.prepare("UPDATE civilisationdata SET mainTribe = ? WHERE name = ?");
            prep.setString(1, tribe.getName());
            prep.setString(2, civ.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void checkTables()
    {
        // Each flag turns true when checkTable reports its table absent before the CREATE runs, so
        // a 'created' message is logged only for a table this call made. CREATE TABLE IF NOT
        // EXISTS leaves existing tables and their rows unchanged.
        boolean tribeDataExists = false;
        boolean chunkDataExists = false;
        boolean playerDataExists = false;
        boolean civilisationDataExists = false;

        if(!this.mysql.checkTable("tribedata")) tribeDataExists = true;
        // This column order fixes the indexes read after SELECT *: tribeInit reads name 1, chief
        // 2, maker 3, spawnX to spawnZ 4 to 6, world 7, pitch 8, yaw 9, joinMsg 10, bonusChunks 11
        // and open 13, so reordering columns breaks those reads.
        this.mysql.query("CREATE TABLE IF NOT EXISTS tribedata (name VARCHAR(50) UNIQUE KEY NOT NULL, chief VARCHAR(50) NOT NULL, maker VARCHAR(50) NOT NULL, spawnX DOUBLE, spawnY DOUBLE, spawnZ DOUBLE, world VARCHAR(50) NOT NULL, spawnPitch FLOAT, spawnYaw FLOAT, joinMsg VARCHAR(50) NOT NULL, bonusChunks int(10), civilisation VARCHAR(50) NOT NULL, open BOOL NOT NULL);");
        if(tribeDataExists)this.log.info("tribedata table created");

        if(!this.mysql.checkTable("chunkdata")) chunkDataExists = true;
        // chunkdata.name is unique, so a chunk has at most one owner row; the extra flag decides
        // which of the tribe's two chunk lists tribeInit puts it in.
        this.mysql.query("CREATE TABLE IF NOT EXISTS chunkdata (name VARCHAR(50) UNIQUE KEY NOT NULL, owner VARCHAR(50) NOT NULL, extra BOOL NOT NULL);");
        if(chunkDataExists)this.log.info("chunkdata table created");

        if(!this.mysql.checkTable("playerdata")) playerDataExists = true;
        // tribe and role hold a name or the 'None' marker; getResident reads them as columns 2 and
        // 3.
        this.mysql.query("CREATE TABLE IF NOT EXISTS playerdata (name VARCHAR(50) UNIQUE KEY, tribe VARCHAR(50) NOT NULL, role VARCHAR(50) NOT NULL);");
        if(playerDataExists)this.log.info("playerdata table created");

        if(!this.mysql.checkTable("civilisationdata")) civilisationDataExists = true;
        this.mysql.query("CREATE TABLE IF NOT EXISTS civilisationdata (name VARCHAR(50) UNIQUE KEY, mainTribe VARCHAR(50) NOT NULL);");
        if(civilisationDataExists)this.log.info("civilisationdata table created");
    }

    @Override
    public void civilisationInit(Civilisation civilisation) {
        try {
            // Column 2 of civilisationdata is mainTribe. The first row whose main tribe TribeAPI
            // recognises is applied, and with a unique name there is at most one row; if none is
            // recognised, the main tribe is left as it was.
            PreparedStatement prep = this.mysql.prepare("SELECT * FROM civilisationdata WHERE name = ?");
            prep.setString(1, civilisation.getName());
            ResultSet mainTribeRs = prep.executeQuery();
            while(mainTribeRs.next()) {
                if (TribeAPI.isTribe(mainTribeRs.getString(2))) {
                    civilisation.setMainTribe(TribeAPI.getTribe(mainTribeRs.getString(2)));
                    break;
                }
            }

            // Each tribedata row naming this civilisation is linked both ways, into the
            // civilisation and back onto the tribe, so TribeAPI must already know each such tribe
            // by its stored name.
            PreparedStatement ps = this.mysql.prepare("SELECT * FROM tribedata WHERE civilisation = ?");
            ps.setString(1, civilisation.getName());
            ResultSet rs = ps.executeQuery();
            while(rs.next()) {
                civilisation.addTribe(TribeAPI.getTribe(rs.getString(1)));
                TribeAPI.getTribe(rs.getString(1)).setCivilisation(civilisation);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void claimChunk(Tribe tribe, Chunk chunk, boolean extra) {
        // Plain INSERT: chunkdata.name is unique, so claiming an already claimed chunk raises an
        // SQLException, which is printed, and the existing owner row stays.
        String name = this.util.writeChunk(chunk);
        try {
            PreparedStatement prep = this.mysql.prepare("INSERT INTO chunkdata "
                    + "(name, owner, extra) VALUES (?, ?, ?);");
            prep.setString(1, name);
            prep.setString(2, tribe.getName());
            prep.setBoolean(3, extra);
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCivilisation(Civilisation civ) {
        try {
            // Removes the civilisation row, then sets every tribe that pointed at it back to
            // 'None'; if the first statement throws, the tribes keep their link.
            PreparedStatement prep = this.mysql.prepare("DELETE FROM civilisationdata WHERE name = ?");
            prep.setString(1, civ.getName());
            prep.executeUpdate();

            PreparedStatement prep2 = this.mysql.prepare("UPDATE tribedata SET civilisation = 'None' WHERE civilisation = ?");
            prep2.setString(1, civ.getName());
            prep2.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteTribe(Tribe tribe) {
        try {
            // Cleans up by the tribe's name in three steps: the tribe row, then members reset to
            // 'None' in both tribe and role, then all its chunk claims. The steps run in order
            // with no transaction, so an exception stops the rest while earlier changes stay.
            PreparedStatement prep = this.mysql.prepare("DELETE FROM tribedata WHERE name = ?");
            prep.setString(1, tribe.getName());
            prep.executeUpdate();
            PreparedStatement prep2 = this.mysql.prepare("UPDATE playerdata SET role = 'None', tribe "
                    + "= 'None' WHERE tribe = ?");
            prep2.setString(1, tribe.getName());
            prep2.executeUpdate();
            PreparedStatement prep3 = this.mysql.prepare("DELETE FROM chunkdata WHERE owner = ?");
            prep3.setString(1, tribe.getName());
            prep3.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Resident getResident(String name) {
        // Cached residents are returned as they are. Otherwise a Resident is built from the
        // playerdata row, with the tribe looked up by lower-cased name, which matches the
        // lower-cased keys loadTribes builds; a tribe name TribeAPI can't resolve leaves the tribe
        // unset. With no row, the bare Resident is still cached and returned.
        if (this.plugin.getResidents().containsKey(name)) {
            return this.plugin.getResidents().get(name);
        } else {
            Resident resident = null;
            try {
                PreparedStatement prep = this.mysql.prepare("SELECT * FROM playerdata WHERE name = ?");
                prep.setString(1, name);
                ResultSet rs = prep.executeQuery();
                resident = new Resident(name);
                while (rs.next()) {
                    if (TribeAPI.getTribe(rs.getString(2).toLowerCase()) != null) {
                        resident.setTribe(TribeAPI.getTribe(rs.getString(2).toLowerCase()));
                    }
                    resident.setRole(rs.getString(3));
                }
            } catch(SQLException e) {
                // On a query failure null is returned and nothing is cached, so a later call
                // queries again.
                e.printStackTrace();
                return null;
            }
            this.plugin.getResidents().put(name, resident);
            return resident;
        }
    }

    @Override
    public void init() {


        // These fields are set before sqlConnection runs, because it reads config and log and
        // calls back into plugin on failure.
        this.plugin = TribesNextDoor.getInstance();
        this.util = this.plugin.getUtil();
        this.log = this.plugin.getLogger();
        this.config = this.plugin.getTribeConfig();
        // Without a connection the plugin has swapped to YML, and there are no tables to check.
        if (sqlConnection()) {
            checkTables();

            this.plugin.getLogger().info("MySQL Backend loaded");
        }
    }

    @Override
    public Map<String, String> loadChunks() {
        // Maps each chunk key to its owner tribe name. The extra flag is dropped, so this map
        // alone can't tell ordinary claims from extra ones, and on an error the rows read so far
        // are still returned.
        Map<String, String> map = new HashMap<>();
        ResultSet query = this.mysql.query("SELECT * FROM chunkdata");
        try {
            while (query.next()) {
                map.put(query.getString(1), query.getString(2));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Map<String, Civilisation> loadCivilisations() {
        // Each civilisation gets its name and whatever TribeAPI returns for the stored main tribe
        // name at this moment.
        Map<String, Civilisation> map = new HashMap<>();
        ResultSet query = this.mysql.query("SELECT * FROM civilisationdata");
        try {
            while(query.next()) {
                Civilisation civ = new Civilisation(query.getString(1));
                civ.setMainTribe(TribeAPI.getTribe(query.getString(2)));
                map.put(civ.getName(), civ);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Map<String, Resident> loadResidents() {
        Map<String, Resident> map = new HashMap<>();
        // Online players get a playerdata row first, so they appear in the select below even if
        // they were never stored.
        for (Player player : Bukkit.getOnlinePlayers()) {
            addPlayer(player);
        }

        ResultSet query = this.mysql.query("SELECT * FROM playerdata");
        try {
            while (query.next()) {
                // Each row goes through getResident, which also caches the resident in the
                // plugin's map, so the returned map holds the same Resident objects as that cache.
                Resident resident = getResident(query.getString(1));
                map.put(query.getString(1), resident);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Map<String, Tribe> loadTribes() {
        Map<String, Tribe> map = new HashMap<>();
        // Only names are read here; each Tribe starts bare and tribeInit fills the rest. Keys are
        // lower-cased, so a row 'RiverFolk' is keyed 'riverfolk' while the Tribe keeps the stored
        // case.
        ResultSet query = this.mysql.query("SELECT name FROM tribedata");
        try {
            while (query.next()) {
                map.put(query.getString(1).toLowerCase(), new Tribe(query.getString(1)));
            }
            return map;
        } catch (SQLException e) {
            e.printStackTrace();
            return map;
        }
    }

    @Override
    public void makeNewCivilisation(Civilisation civ) {
        try {
            // Make a new civ for main tribe.
            PreparedStatement prep = this.mysql.prepare("INSERT INTO civilisationdata (name, mainTribe) VALUES (?, ?);");
            prep.setString(1, civ.getName());
            // civ must already have its main tribe set; that tribe's name links the new
            // civilisation row to its tribedata row.
            prep.setString(2, civ.getMainTribe().getName());
            prep.executeUpdate();
            // Add the new civ's name to the main tribe's civ variable.
            PreparedStatement prep2 = this.mysql.prepare("UPDATE tribedata SET civilisation = ? WHERE name = ?");
            prep2.setString(1, civ.getName());
            prep2.setString(2, civ.getMainTribe().getName());
            prep2.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void makeTribe(Tribe tribe, Chunk chunk) { // chunk here is the spawn chunk
        List<String> chunks = tribe.getChunks();
        chunks.add(this.util.writeChunk(chunk)); // Add the spawn chunk to the tribe's chunk list
        try {
            // The new row is placed outside any civilisation ('None') whatever the object holds.
            // The spawn fields come from tribe.getSpawn(), so the spawn and its world must be set
            // before this call.
            PreparedStatement prep = this.mysql.prepare("INSERT INTO tribedata "
                    + "(name, chief, maker, spawnX, spawnY, spawnZ, world, spawnPitch, spawnYaw, joinMsg, bonusChunks, "
                    + "civilisation, open) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
            prep.setString(1, tribe.getName());
            prep.setString(2, tribe.getChief());
            prep.setString(3, tribe.getMaker());
            prep.setDouble(4, tribe.getSpawn().x);
            prep.setDouble(5, tribe.getSpawn().y);
            prep.setDouble(6, tribe.getSpawn().z);
            prep.setString(7, tribe.getSpawn().world.getName());
            prep.setFloat(8, tribe.getSpawn().pitch);
            prep.setFloat(9, tribe.getSpawn().yaw);
            prep.setString(10, tribe.getJoinMsg());
            prep.setInt(11, tribe.getBonusChunks());
            prep.setString(12, "None");
            prep.setBoolean(13, tribe.isOpen());
            prep.executeUpdate();

            // INSERT IGNORE, unlike claimChunk: if the spawn chunk already has a row, that row and
            // its owner are kept and no error is raised. The spawn chunk is stored as an ordinary,
            // non-extra claim.
            PreparedStatement prep2 = this.mysql.prepare("INSERT IGNORE INTO chunkdata "
                    + "(name, owner, extra) VALUES (?, ?, ?);");
            prep2.setString(1, this.util.writeChunk(chunk));
            prep2.setString(2, tribe.getName());
            prep2.setBoolean(3, false);
            prep2.executeUpdate();

            // The chief's row takes the tribe and the 'Chief' role in one statement, and it
            // matches only if the chief already has a playerdata row.
            PreparedStatement prep3 = this.mysql.prepare("UPDATE playerdata SET tribe = ?, role = 'Chief' WHERE name = ?");
            prep3.setString(1, tribe.getName());
            prep3.setString(2, tribe.getChief());
            prep3.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeElder(Tribe tribe, String name) {
        try {
            // Demotion writes 'Resident', the same role addMember gives, rather than 'None',
            // because the player stays in the tribe.
            PreparedStatement prep = this.mysql.prepare("UPDATE playerdata SET role = 'Resident' WHERE name = ?");
            prep.setString(1, name);
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeFromTribe(Tribe tribe, String name) {
        try {
            // The two resets sit in separate try blocks, so the role is still cleared to 'None'
            // when the tribe update fails.
            PreparedStatement prep = this.mysql.prepare("UPDATE playerdata SET tribe = 'None' WHERE name = ?");
            prep.setString(1, name);
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            PreparedStatement prep2 = this.mysql.prepare("UPDATE playerdata SET role = 'None' WHERE name = ?");
            prep2.setString(1, name);
            prep2.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeTribeFromCiv(Civilisation civ, Tribe tribe) {
        try {
            // Only this tribe's column changes; if it was the civilisation's main tribe,
            // civilisationdata still names it.
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET civilisation = ? WHERE name = ?");
            prep.setString(1, "None");
            prep.setString(2, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void renameTribe(Tribe tribe, String newName) {
        try {
            // Every WHERE clause uses tribe.getName() as the old name, so the Tribe object must
            // not be renamed before this call. The tribe row is renamed first, then member rows
            // and claims follow.
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET name = ? WHERE name = ?");
            prep.setString(1, newName);
            prep.setString(2, tribe.getName());
            prep.executeUpdate();

            PreparedStatement prep2 = this.mysql.prepare("UPDATE playerdata SET tribe = ? WHERE tribe = ?");
            prep2.setString(1, newName);
            prep2.setString(2, tribe.getName());
            prep2.executeUpdate();

            // The claims move to the new name.
            PreparedStatement prep4 = this.mysql.prepare("UPDATE chunkdata SET owner = ? WHERE owner = ?");
            prep4.setString(1, newName);
            prep4.setString(2, tribe.getName());
            prep4.executeUpdate();

            // Update main tribe relation in civ table, only for the civilisation's main tribe
            if (tribe.isMainCivTribe()) {
                PreparedStatement prep3 = this.mysql.prepare("UPDATE civilisationdata SET mainTribe = ? WHERE name = ?");
                prep3.setString(1, newName);
                // The civilisation row is found by the tribe's civilisation name, not by the old
                // main tribe name.
                prep3.setString(2, tribe.getCivilisationName());
                prep3.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save() {

        // Rewrites each loaded tribe's row from memory; a tribe with no row is not inserted,
        // because the UPDATE matches nothing.
        for (Tribe tribe : this.plugin.getTribes().values()) {
            try {
                PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET name = ?, chief = ?, maker = ?, "
                        + "spawnX = ?, spawnY = ?, spawnZ = ?, "
                        + "world = ?, spawnPitch = ?, spawnYaw = ?, "
                        + "joinMsg = ?, bonusChunks = ?, "
                        + "civilisation = ?, open = ? "
                        + "WHERE name = ?");
                // Parameter 14 is the WHERE key, and name is set to that same value, so save never
                // renames a row; renameTribe is what moves it.
                prep.setString(14, tribe.getName());
                prep.setString(1, tribe.getName());
                prep.setString(2, tribe.getChief());
                prep.setString(3, tribe.getMaker());
                prep.setDouble(4, tribe.getSpawn().x);
                prep.setDouble(5, tribe.getSpawn().y);
                prep.setDouble(6, tribe.getSpawn().z);
                prep.setString(7, tribe.getSpawn().world.getName());
                prep.setFloat(8, tribe.getSpawn().pitch);
                prep.setFloat(9, tribe.getSpawn().yaw);
                prep.setString(10, tribe.getJoinMsg());
                prep.setInt(11, tribe.getBonusChunks());
                // Unlike makeTribe, the civilisation comes from the object, so every save writes
                // the in-memory civilisation link to the table.
                prep.setString(12, tribe.getCivilisationName());
                prep.setBoolean(13, tribe.isOpen());
                prep.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setBonusChunks(Tribe tribe, int bonus) {
        try {
            // Overwrites the stored count instead of adding to it: a stored 5 with bonus 3 becomes
            // 3.
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET bonusChunks = ? WHERE name = ?");
            prep.setInt(1, bonus);
            prep.setString(2, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCivilisationName(Civilisation civ, String name) {
        try {
            PreparedStatement prep = this.mysql.prepare("UPDATE civilisationdata SET name = ? WHERE name = ?");
            prep.setString(1, name);
            prep.setString(2, civ.getName());
            prep.executeUpdate();

            // Its tribes point at the new name.
            PreparedStatement prep2 = this.mysql.prepare("UPDATE tribedata SET civilisation = ? WHERE civilisation = ?");
            prep2.setString(1, name);
            prep2.setString(2, civ.getName());
            prep2.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setJoinMsg(Tribe tribe, String msg) {
        try {
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET joinMsg = ? WHERE name = ?");
            prep.setString(1, msg);
            prep.setString(2, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOpen(Tribe tribe, boolean open) {
        try {
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET open = ? WHERE name = ?");
            prep.setBoolean(1, open);
            prep.setString(2, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSpawn(Tribe tribe, Player player) {
        try {
            // Every value comes from tribe.getSpawn(), so the caller sets the spawn on the tribe
            // before this call.
            PreparedStatement prep = this.mysql.prepare("UPDATE tribedata SET spawnX = ?, spawnY = ?, spawnZ = ?, world = ?, spawnPitch = ?, spawnYaw = ? WHERE name = ?");
            prep.setDouble(1, tribe.getSpawn().x);
            prep.setDouble(2, tribe.getSpawn().y);
            prep.setDouble(3, tribe.getSpawn().z);
            prep.setString(4, tribe.getSpawn().world.getName());
            prep.setFloat(5, tribe.getSpawn().pitch);
            prep.setFloat(6, tribe.getSpawn().yaw);
            prep.setString(7, tribe.getName());
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean sqlConnection() {
        try {
            // Any exception while building or opening the connection, not just an SQLException,
            // leads to the swap: the message is logged, plugin.changeBackend is called, and false
            // tells init to skip the table checks.
            this.mysql = new MySQL(this.log, "", this.config.getHost(), this.config.getPort(), this.config.getDatabase(), this.config.getUser(), this.config.getPassword());
            this.mysql.open();
            return true;
        } catch (Exception e) {
            this.log.info(e.getMessage());
            this.log.info("Swapping data storage method to YML");
            this.plugin.changeBackend();
            return false;
        }
    }

    @Override
    public void tribeInit(Tribe tribe) {
        try {
            // tribe.getName() must match the stored row. The row's values then overwrite the
            // object, including its name, so the stored case wins.
            PreparedStatement prep = this.mysql.prepare("SELECT * FROM tribedata WHERE name = ?");
            prep.setString(1, tribe.getName());
            ResultSet tribeRs = prep.executeQuery();
            while(tribeRs.next()) {
                tribe.setName(tribeRs.getString(1));
                tribe.setChief(tribeRs.getString(2));
                tribe.setMaker(tribeRs.getString(3));
                // Location takes yaw before pitch, so column 9 (spawnYaw) is passed before column
                // 8 (spawnPitch).
                tribe.setSpawn(new Location(Bukkit.getWorld(tribeRs.getString(7)), tribeRs.getDouble(4), tribeRs.getDouble(5),tribeRs.getDouble(6), tribeRs.getFloat(9), tribeRs.getFloat(8)));
                tribe.setJoinMsg(tribeRs.getString(10));
                tribe.setBonusChunks(tribeRs.getInt(11));
                tribe.setWorld(Bukkit.getServer().getWorld(tribeRs.getString(7)));
                tribe.setOpen(tribeRs.getBoolean(13));
                // The civilisation link is cleared here; civilisationInit sets it again on each
                // tribe whose row names that civilisation.
                tribe.setCivilisation(null);
            }
            List<Resident> residents = new ArrayList<>();
            // These are new Resident objects holding only a name, separate from the ones
            // getResident caches.
            PreparedStatement prep1 = this.mysql.prepare("SELECT * FROM playerdata WHERE tribe = ?");
            prep1.setString(1, tribe.getName());
            ResultSet residentRs = prep1.executeQuery();
            while(residentRs.next()){
                Resident resident = new Resident(residentRs.getString(1));
                residents.add(resident);
            }
            tribe.setResidents(residents);

            List<Resident> elders = new ArrayList<>();
            // Elders are taken by name from the resident list just built, so each elder is the
            // same object as in that list.
            PreparedStatement prep2 = this.mysql.prepare("SELECT * FROM playerdata WHERE tribe = ? AND role = 'Elder'");
            prep2.setString(1, tribe.getName());
            ResultSet elderRs = prep2.executeQuery();
            while(elderRs.next()){
                for (Resident resident : tribe.getResidents()){
                    if (resident.getName().equals(elderRs.getString(1))){
                        elders.add(resident);
                    }
                }
            }
            tribe.setElders(elders);

            List<String> chunks = new ArrayList<>();
            // Claims are split by the extra flag into two lists, ordinary ones first.
            PreparedStatement prep3 = this.mysql.prepare("SELECT * FROM chunkdata WHERE owner = ? AND extra = ?");
            prep3.setString(1, tribe.getName());
            prep3.setBoolean(2, false);
            ResultSet chunkRs = prep3.executeQuery();
            while(chunkRs.next()){
                chunks.add(chunkRs.getString(1));
            }
            tribe.setChunks(chunks);

            List<String> extraChunks = new ArrayList<>();
            PreparedStatement prep4 = this.mysql.prepare("SELECT * FROM chunkdata WHERE owner = ? AND extra = ?");
            prep4.setString(1, tribe.getName());
            prep4.setBoolean(2, true);
            ResultSet extraRs = prep4.executeQuery();
            while(extraRs.next()){
                extraChunks.add(extraRs.getString(1));
            }
            tribe.setExtraChunks(extraChunks);
            // Extra chunks are in the chunk list too, as when they were claimed.
            chunks.addAll(extraChunks);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unclaimChunk(Tribe tribe, Chunk chunk) {
        // Deletes by chunk key only, so the row is removed whichever tribe owns it.
        String name = this.util.writeChunk(chunk);
        try {
            PreparedStatement prep = this.mysql.prepare("DELETE FROM chunkdata WHERE name = ?");
            prep.setString(1, name);
            prep.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        throw new NotImplementedException("You can't reload the MySQL table");
    }

}
