/*
 * Keeps one shared Config instance that copies the plugin's Bukkit configuration into typed
 * fields, so other code reads a field instead of a config path. The first getConfigClass call
 * builds it: the constructor registers the instance, grabs the plugin's FileConfiguration, makes
 * sure a default config file exists, then fills every field through updateVariables. Values stay
 * as they were at the last updateVariables call until it is run again.
 */
package com.cyvania.tribesnextdoor.util;

import com.cyvania.tribesnextdoor.TribesNextDoor;

import java.util.List;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Config management class. Holds the configuration options as fields
 * with getters, e.g. <code>Config.getConfigClass().isRegenGround()</code>
 * instead of <code>getConfig().getBoolean("Tribe.Ground-Regen-From-Explosions")</code>.
 *
 */
public class Config {
    // Instance variables
    private static Config configClass;
    /**
     * Captured once in the constructor; every later updateVariables call reads from this same
     * object.
     */
    private FileConfiguration config;
    // General Config Variables
    private boolean regenGround;
    private int tribeDamageOnBlockBreak;
    private int enderpearlDamage;
    private boolean verboseLogging;
    private boolean allowPvPInSpawn;
    private boolean allowPvEInSpawn;
    private boolean mySQLEnabled;
    private String database;
    private String host;
    /**
     * Kept as the text read from the file, not parsed to a number.
     */
    private String port;
    private String user;
    private String password;
    private boolean showTribeCoords;
    private int preferredMinimumAmount;
    private List<String> rules;
    private int spawnRadius;
    private int tribeRadius;
    private int claimPerPerson;
    /**
     * Costs come from the "Costs" section; Bukkit's getDouble gives 0.0 for a missing key, so an
     * absent cost is free.
     */
    private double newTribeCost;
    private double tSpawnCost;
    private double ttpCost;
    private double tRenameCost;
    private double tClaimCost;
    private double newCivCost;

    private Config() {
        // Registered before the rest of setup, so a getConfigClass call made while construction is
        // still running gets this instance instead of building a second one.
        setConfigClass(this);
        config = TribesNextDoor.getInstance().getConfig();
        // saveDefaultConfig writes the bundled config.yml only when no file exists, so an edited
        // file is kept; fields are read afterwards so they hold values once construction ends.
        initConfig();
        updateVariables();
    }

    /**
     * Each key is copied into its field; under Bukkit's defaults a missing key yields false, 0,
     * 0.0, null for strings, or an empty list for the rules.
     */
    public void updateVariables() {
        regenGround = config.getBoolean("Tribe.Ground-Regen-From-Explosions");
        tribeDamageOnBlockBreak = config.getInt("Tribe.Damage-On-Block-Break");
        enderpearlDamage = config.getInt("Tribe.EnderPeal.Damage");
        verboseLogging = config.getBoolean("Verbose-Logging");
        allowPvPInSpawn = config.getBoolean("Tribe.Spawn.Allow-PvP");
        allowPvEInSpawn = config.getBoolean("Tribe.Spawn.Allow-PvE");
        showTribeCoords = config.getBoolean("Tribe.Show-Coords-in-tribe-info");
        preferredMinimumAmount = config.getInt("Tribe.PreferredMinimumAmount");
        // The getRules getter hands out this same list, so changes made to it by callers show in
        // later getRules calls until the next refresh.
        rules = config.getStringList("Tribe.Rules");
        spawnRadius = config.getInt("Tribe.Min-Distance-From-Spawn");
        tribeRadius = config.getInt("Tribe.Min-Distance-From-Other-Tribes");
        claimPerPerson = config.getInt("Tribe.Claims-Per-Person");
        mySQLEnabled = config.getBoolean("Data.MySQL.Enabled");
        database = config.getString("Data.MySQL.Database");
        host = config.getString("Data.MySQL.Host");
        port = config.getString("Data.MySQL.Port");
        user = config.getString("Data.MySQL.User");
        password = config.getString("Data.MySQL.Password");
        newTribeCost = config.getDouble("Costs.make_tribe");
        tSpawnCost = config.getDouble("Costs.t_spawn");
        ttpCost = config.getDouble("Costs.ttp");
        tRenameCost = config.getDouble("Costs.t_rename");
        tClaimCost = config.getDouble("Costs.t_claim");
        newCivCost = config.getDouble("Costs.make_civ");
    }

    public void initConfig() {
        TribesNextDoor.getInstance().saveDefaultConfig();
    }

    /**
     * Lazy creation: the first call constructs the instance, whose constructor already stores
     * itself, and the assignment here stores that same object again.
     */
    public static Config getConfigClass() {
        if (configClass == null) {
            configClass = new Config();
        }
        return configClass;
    }

    public static final void setConfigClass(Config configClass) {
        Config.configClass = configClass;
    }

    // Gets for the configuration options.
    public final FileConfiguration getConfig() {
        return config;
    }

    public final boolean isRegenGround() {
        return regenGround;
    }

    public final int getTribeDamageOnBlockBreak() {
        return tribeDamageOnBlockBreak;
    }

    public final int getEnderpearlDamage() {
        return enderpearlDamage;
    }

    /**
     * The flag is returned even when nothing is logged, so callers can use the result to decide
     * whether further verbose work is worth doing.
     */
    public final boolean verboseLogging(Level level, String string) {
        // Logs only when verbose logging is enabled; returns whether it is
        if (verboseLogging) {
            TribesNextDoor.getInstance().getLogger().log(level, string);
        }
        return verboseLogging;
    }

    public final boolean isAllowPvPInSpawn() {
        return allowPvPInSpawn;
    }

    public final boolean isAllowPvEInSpawn() {
        return allowPvEInSpawn;
    }

    public final boolean isMySQLEnabled() {
        return mySQLEnabled;
    }

    public final String getDatabase() {
        return database;
    }

    public final String getHost() {
        return host;
    }

    public final String getPort() {
        return port;
    }

    public final String getUser() {
        return user;
    }

    public final String getPassword() {
        return password;
    }

    public final boolean isShowTribeCoords() {
        return showTribeCoords;
    }
    
    public final int getPreferredMinimumAmount() {
        return preferredMinimumAmount;
    }

    public final List<String> getRules() {
        return rules;
    }

    public final int getSpawnRadius() {
        return spawnRadius;
    }

    public final int getTribeRadius() {
        return tribeRadius;
    }
    
    /**
     * Read from "Tribe.Claims-Per-Person"; 0 when the key is missing.
     */
    public final int getClaimPerPerson() {
    	return claimPerPerson;
    }

    public final double getNewTribeCost() {
        return newTribeCost;
    }

    public final double gettSpawnCost() {
        return tSpawnCost;
    }

    public final double getTtpCost() {
        return ttpCost;
    }

    public final double gettRenameCost() {
        return tRenameCost;
    }

    public final double gettClaimCost() {
        return tClaimCost;
    }

    public final boolean isVerboseLogging() {
        return verboseLogging;
    }

    public final double getNewCivCost() {
        return newCivCost;
    }

}
