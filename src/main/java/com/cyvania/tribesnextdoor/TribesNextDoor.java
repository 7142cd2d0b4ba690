/*
 * Main plugin class. On enable it builds the shared in-memory state and picks a storage backend:
 * MySQL when configured, YML otherwise. It then hooks an optional Vault economy, registers two
 * listeners and seven command executors, loads tribes, claims, residents and civilisations from
 * the backend, and greets online players with their tribe's join message. The API and command code
 * reach the single instance statically and read its live maps through the getters. changeBackend
 * swaps storage at runtime and repoints loaded tribes, and onDisable closes a MySQL connection if
 * one is in use.
 */
package com.cyvania.tribesnextdoor;

import com.cyvania.tribesnextdoor.commands.CivilisationChatCommand;
import com.cyvania.tribesnextdoor.commands.CivilisationCommand;
import com.cyvania.tribesnextdoor.commands.ResidentCommand;
import com.cyvania.tribesnextdoor.commands.TribeAdminCommand;
import com.cyvania.tribesnextdoor.commands.TribeChatCommand;
import com.cyvania.tribesnextdoor.commands.TribeCommand;
import com.cyvania.tribesnextdoor.commands.TribeTeleportCommand;
import com.cyvania.tribesnextdoor.data.Backend;
import com.cyvania.tribesnextdoor.data.MySQLBackend;
import com.cyvania.tribesnextdoor.data.YMLBackend;
import com.cyvania.tribesnextdoor.listeners.BlockListener;
import com.cyvania.tribesnextdoor.listeners.PlayerListener;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class TribesNextDoor extends JavaPlugin {

	/**
	 * Looked up by lowercased tribe name in TribeAPI, so keys are expected in lower case.
	 */
	private Map<String, Tribe> tribes;
	private Map<String, Civilisation> civilisations;
	private Map<String, Resident> residents;
	/**
	 * invites maps a player name to the inviting tribe's name; claimed maps a TribeUtil.writeChunk
	 * string to the owning tribe's name.
	 */
	private Map<String, String> invites, claimed;
	private List<String> staffTp, tribeChat;

	@SuppressWarnings("unused")
	private File dataFolder, backupFolder;

	/**
	 * Null until initialise runs; the API classes copy it into static fields when first loaded, so
	 * they must not be used before enable.
	 */
	private static TribesNextDoor instance;
	private TribeUtil util;
	private Config config;
	private Backend backend;

	private PluginManager pm;
	private PlayerListener playerListener;
	private BlockListener blockListener;

	private static Economy economy = null;
	private boolean usingVaultEcon = false;

	@Override
	public void onEnable() {
		// Order matters: initialise must create the maps and backend before loadData reads from
		// the backend, and data is loaded before players are greeted.
		this.initialise();
		this.setUpEconomy();
		this.registerEvents();
		this.registerCommands();
		this.loadData();
		this.sendTribeMessages();
	}

	private void initialise() {
		TribesNextDoor.instance = this;
		// The maps exist before the backend is built because changeBackend iterates tribes.
		// loadData later replaces four of them, while invites, staffTp and tribeChat keep these
		// empty instances.
		this.tribes = new HashMap<String, Tribe>();
		this.civilisations = new HashMap<String, Civilisation>();
		this.residents = new HashMap<String, Resident>();
		this.invites = new HashMap<String, String>();
		this.claimed = new HashMap<String, String>();
		this.staffTp = new ArrayList<String>();
		this.tribeChat = new ArrayList<String>();

		this.config = Config.getConfigClass();
		new Message();
		this.util = new TribeUtil();

		this.pm = this.getServer().getPluginManager();
		this.playerListener = new PlayerListener();
		this.blockListener = new BlockListener();

		if (config.isMySQLEnabled()) {
			// A MySQL backend that can't connect has already swapped to YML through changeBackend.
			Backend mysql = new MySQLBackend();
			// Only an empty backend is filled, so a YML backend set during construction is not
			// overwritten.
			if (this.backend == null) {
				this.backend = mysql;
			}
		} else {
			this.backend = new YMLBackend();
		}

		this.backupFolder = new File(this.getDataFolder() + File.separator
				+ "Backup");
		// mkdir leaves an existing directory in place and its result is ignored.
		this.backupFolder.mkdir();
		this.dataFolder = new File(this.getDataFolder() + File.separator
				+ "Data");
		this.dataFolder.mkdir();
	}

	private void setUpEconomy() {
		// The && short-circuits, so the service lookup runs only when Vault is enabled; otherwise
		// usingVaultEcon stays false.
		if ((pm.isPluginEnabled("Vault")) && (setupEconomy())) {
			usingVaultEcon = true;
		}
	}

	private void registerEvents() {
		this.pm.registerEvents(this.playerListener, this);
		this.pm.registerEvents(this.blockListener, this);
	}

	private void registerCommands() {
		this.getCommand("tribe").setExecutor(new TribeCommand());
		this.getCommand("tribeadmin").setExecutor(new TribeAdminCommand());
		this.getCommand("ttp").setExecutor(new TribeTeleportCommand());
		this.getCommand("resident").setExecutor(new ResidentCommand());
		this.getCommand("tc").setExecutor(new TribeChatCommand());

		this.getCommand("civ").setExecutor(new CivilisationCommand());
		this.getCommand("cc").setExecutor(new CivilisationChatCommand());
	}

	private void loadData() {
		// Each returned map replaces the field, so references taken from the getters before this
		// point no longer reflect plugin state.
		this.tribes = this.backend.loadTribes();
		this.claimed = this.backend.loadChunks();
		this.residents = this.backend.loadResidents();
		this.civilisations = this.backend.loadCivilisations();
	}

	private void sendTribeMessages() {
		// Covers players already online at enable time; & colour codes in the join message are
		// translated before sending.
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			Resident resident = this.backend.getResident(player.getName());
			if (resident.getTribe() != null)
				player.sendMessage(resident.getTribe().getName()
						+ ": "
						+ ChatColor.translateAlternateColorCodes('&', resident
								.getTribe().getJoinMsg()));
		}
	}

	@Override
	public void onDisable() {
		this.closeMySQL();
	}

	private void closeMySQL() {
		// Only the MySQL backend has a connection to close.
		if (this.backend instanceof MySQLBackend) {
			((MySQLBackend) this.backend).mysql.close();
		}
	}

	public static TribesNextDoor getInstance() {
		return instance;
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = this.getServer()
				.getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			economy = economyProvider.getProvider();
		}

		// Success is judged by whether economy is set after the lookup.
		return (economy != null);
	}

	/**
	 * Toggles storage: MySQL is closed and becomes YML, a null backend becomes YML, and any other
	 * backend becomes MySQL. Only tribes are repointed; the maps are not reloaded from the new
	 * store.
	 */
	public void changeBackend() {
		if (this.backend instanceof MySQLBackend) {
			((MySQLBackend) this.backend).mysql.close();
			this.backend = new YMLBackend();
		} else if (this.backend == null) {
			// MySQL failed while enabling, before any backend was set.
			this.backend = new YMLBackend();
		} else {
			this.backend = new MySQLBackend();
		}
		for (Tribe tribe : this.tribes.values()) {
			tribe.setBackend(backend);
		}
	}

	/*
	 * GETTERS
	 */
	public Map<String, Tribe> getTribes() {
		// These getters return the live collections, so callers' changes alter plugin state
		// directly.
		return tribes;
	}

	public Map<String, Civilisation> getCivilisations() {
		return civilisations;
	}

	public Map<String, Resident> getResidents() {
		return residents;
	}

	public Map<String, String> getInvites() {
		return invites;
	}

	public Map<String, String> getClaimed() {
		return claimed;
	}

	public List<String> getStaffTp() {
		return staffTp;
	}

	public List<String> getTribeChat() {
		return tribeChat;
	}

	public TribeUtil getUtil() {
		return util;
	}

	public Config getTribeConfig() {
		return config;
	}

	public Backend getBackend() {
		return this.backend;
	}

	public static Economy getEconomy() {
		return economy;
	}

	public boolean isUsingVaultEcon() {
		return usingVaultEcon;
	}
}
