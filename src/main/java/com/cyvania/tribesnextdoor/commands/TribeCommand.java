/*
 * Handles every "/t" subcommand for tribes. onCommand reads the first argument, and for "set" the
 * second, then hands off to one private handler per action. Most handlers follow the same order:
 * require a player sender, look up the sender's Resident through the backend, check tribe
 * membership, check rank, check the argument count, then act. Paid actions withdraw the configured
 * cost through the Vault economy first and go ahead only when the withdrawal succeeds. The
 * handlers share the plugin's maps of tribes (keyed by lower-case name), pending invites (player
 * name to tribe name) and the staff no-teleport set.
 */
package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ChunkAPI;
import com.cyvania.tribesnextdoor.api.ResidentAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.Permissions;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.apache.commons.lang.math.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Registered as a Bukkit CommandExecutor. It keeps no per-command state of its own; every handler
 * reads and changes the shared collections the plugin owns, so two commands run one after another
 * see each other's changes at once.
 */
public class TribeCommand implements CommandExecutor {
	
	/**
	 * The plugin instance and the helpers below are read once, when this object is built, so the
	 * plugin must already have set them up before the executor is created.
	 */
	public TribesNextDoor plugin = TribesNextDoor.getInstance();
	public TribeUtil util = plugin.getUtil();
	/**
	 * Supplies every cost, radius and size limit used below; the values are read at each use, not
	 * copied here.
	 */
	public Config config = plugin.getTribeConfig();
	/**
	 * Kept from construction time. The prices command calls TribesNextDoor.getEconomy() again
	 * instead of using this field, but every withdrawal goes through this field.
	 */
	private Economy econ = TribesNextDoor.getEconomy();
	
	public TribeCommand() {

	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length == 0) {
			handleTribeInfoCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("debug")) {
			handleDebugCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("?")) {
			handleHelpCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("join")) {
			handleJoinCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("accept")) {
			handleAcceptCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("decline")) {
			handleDeclineCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("getInvites()") || args[0].equalsIgnoreCase("invitations")) {
			handleInvitationsCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("chiefs")) {
			handleChiefsCommand(sender, cmd, label, args);
		}
		else if(args[0].equalsIgnoreCase("rules")) {
			handleRulesCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("list")) {
			handleListCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("new")) {
			handleNewCommand(sender, cmd, label, args);	
		}
		else if (args[0].equalsIgnoreCase("here")) {
			handleHereCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("add")) {
			handleAddCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("kick") || args[0].equalsIgnoreCase("remove")) {
			handleKickCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("delete")) {
			handleDeleteCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("set")) {
			// "set" needs a second word to pick the action; "/t set" alone gets the usage text
			// instead of a handler.
			if (args.length == 1) {
				sender.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				sender.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t set msg|chief|spawn|open");
			}
			else if (args[1].equalsIgnoreCase("msg")) {
				handleSetMsgCommand(sender, cmd, label, args);
			}
			else if (args[1].equalsIgnoreCase("chief")) {
				handleSetChiefCommand(sender, cmd, label, args);
			}
			else if (args[1].equalsIgnoreCase("spawn")) {
				handleSetSpawnCommand(sender, cmd, label, args);
			}
			else if (args[1].equalsIgnoreCase("open")) {
				handleSetOpenCommand(sender, cmd, label, args);
			}
			else {
				sender.sendMessage(Message.prefix + ChatColor.RED + "Invalid subcommand");
			}
		}
		else if (args[0].equalsIgnoreCase("claim")) {
			handleClaimCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("unclaim")) {
			handleUnclaimCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("spawn")) {
			handleSpawnCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("elder")) {
			handleElderSubCommands(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("leave")) {
			handleLeaveCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("rename")) {
			handleRenameCommand(sender, cmd, label, args);
		}
		else if (args[0].equalsIgnoreCase("tptoggle")) {
			handleTpToggleCommand(sender, cmd, label, args);
		}
        else if (args[0].equalsIgnoreCase("tp")) {
            handleManualTpToggleCommand(sender, cmd, label, args);
        }
		else if (TribeAPI.isTribe(args[0])) {
			if (args.length == 1) {
				handleOtherTribeInfoCommand(sender, cmd, label, args);
			}
			else if(args.length == 2 && args[1].equalsIgnoreCase("online"))	{
				handleTribeOnlineCommand(sender, cmd, label, args);
			}
		}
        else if (args[0].equalsIgnoreCase("prices")) {
            handlePricesCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("version")) {
            handleVersionCommand(sender);
        }
		else {
			sender.sendMessage(Message.prefix + ChatColor.RED + "Invalid subcommand");
		}
		
		// Always returns true. Bukkit only sends the command's usage text from plugin.yml when
		// this returns false, so each handler has to report its own errors.
		return true;
	}

    /**
     * Reads the version string from the plugin's description, that is, plugin.yml.
     */
    private void handleVersionCommand(CommandSender sender) {
        sender.sendMessage(Message.prefix + ChatColor.AQUA + "Running tribes version " + ChatColor.WHITE + plugin.getDescription().getVersion());
    }

    /**
     * Lists the configured costs formatted by the economy. This runs even when the plugin is not
     * using Vault for charging, so it depends on getEconomy() returning an economy.
     */
    private void handlePricesCommand(CommandSender sender, Command cmd, String label, String[] args) {
        sender.sendMessage(ChatColor.GOLD + "Make_tribe: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.getNewTribeCost()));
        sender.sendMessage(ChatColor.GOLD + "Tribe spawn: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.gettSpawnCost()));
        sender.sendMessage(ChatColor.GOLD + "Tribe teleport: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.getTtpCost()));
        sender.sendMessage(ChatColor.GOLD + "Tribe rename: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.gettRenameCost()));
        sender.sendMessage(ChatColor.GOLD + "Tribe claim: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.gettClaimCost()));
        sender.sendMessage(ChatColor.GOLD + "Make Civilisation: " + ChatColor.AQUA + TribesNextDoor.getEconomy().format(config.getNewCivCost()));
    }

    /**
     * Shows the sender's own tribe. When it has fewer residents than the preferred minimum, a
     * warning line comes first. Example: a minimum of 3 and 2 residents gives the warning, then
     * the tribe info.
     */
    private void handleTribeInfoCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.getTribe() == null) {
				sender.sendMessage(Message.NOT_IN_A_TRIBE);
			}
			else {
				Tribe tribe = resident.getTribe();
				if (tribe.getResidents().size() < config.getPreferredMinimumAmount()) {
					sender.sendMessage(ChatColor.DARK_RED + "**YOU HAVE UNDER THE PREFERRED AMOUNT OF PEOPLE IN YOUR TRIBE**");
				}
				tribe.getTribeInfo(player);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Prints the sizes of the plugin's tribe, resident, claim and civilisation collections. A
	 * console sender gets no reply, and a player without the debug permission is refused.
	 */
	private void handleDebugCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			if(Permissions.hasDebugPerm((Player)sender)) {
				sender.sendMessage(Message.prefix + "Total amount of tribe = " + ChatColor.YELLOW + plugin.getTribes().size());
				sender.sendMessage(Message.prefix + "Total stored users = " + ChatColor.YELLOW + plugin.getResidents().size());
				sender.sendMessage(Message.prefix + "Total stored claimed chunks = " + ChatColor.YELLOW + plugin.getClaimed().size());
				sender.sendMessage(Message.prefix + "Total amout of civilisation = " + ChatColor.YELLOW + plugin.getCivilisations().size());
			}
			else {
				sender.sendMessage(Message.NO_PERMISSION);
			}
		}
	}
	
	/**
	 * With no page number, lists the four page numbers. With one, prints that page. Page 4 also
	 * checks the admin-command permission. A number outside 1 to 4 prints nothing, and a console
	 * sender gets nothing from any branch.
	 */
	private void handleHelpCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			if(args.length == 1) {
				sender.sendMessage(ChatColor.DARK_GREEN + "====Tribes Commands====");
				sender.sendMessage(ChatColor.DARK_GREEN + "Use /help # to view a help page");
				sender.sendMessage(ChatColor.GOLD + "1" + ChatColor.DARK_GREEN + " - General commands");
                sender.sendMessage(ChatColor.GOLD + "2" + ChatColor.DARK_GREEN + " - Elder commands");
                sender.sendMessage(ChatColor.GOLD + "3" + ChatColor.DARK_GREEN + " - Chief commands");
                sender.sendMessage(ChatColor.GOLD + "4" + ChatColor.DARK_GREEN + " - Staff commands");
			}
			if(args.length > 1) {
				// isDigits only lets through strings made entirely of digits, so "2" reaches the
				// page checks while "two" or "-1" gets the "work in numbers" reply.
				if (NumberUtils.isDigits(args[1])) {
					if (Integer.parseInt(args[1]) == 1) {
						sender.sendMessage(ChatColor.DARK_GREEN +"====General Commands====");
						sender.sendMessage(ChatColor.DARK_GREEN + "/t" + ChatColor.DARK_GREEN + " - Get info on your tribe");
						sender.sendMessage(ChatColor.GOLD + "/t <tribe name>" + ChatColor.DARK_GREEN + " - Get info on another tribe");
                        sender.sendMessage(ChatColor.GOLD + "/t chiefs" + ChatColor.DARK_GREEN + " - list of all online chiefs");
						sender.sendMessage(ChatColor.GOLD + "/t accept" + ChatColor.DARK_GREEN + " - accepts a tribe invite if you have one");
						sender.sendMessage(ChatColor.GOLD + "/t decline" + ChatColor.DARK_GREEN + " - declines a tribe invite if you haver one");
						sender.sendMessage(ChatColor.GOLD + "/t list" + ChatColor.DARK_GREEN + " - list of all the tribes");
						sender.sendMessage(ChatColor.GOLD + "/t here" + ChatColor.DARK_GREEN + " - see which tribe owns the chunk you're in");
						sender.sendMessage(ChatColor.GOLD + "/t spawn" + ChatColor.DARK_GREEN + " - tp's you to your tribe spawn if you're in one");
						sender.sendMessage(ChatColor.GOLD + "/t join <name>" + ChatColor.DARK_GREEN + " - adds you to that tribe if it is open");
					}
					else if (Integer.parseInt(args[1]) == 2) {
						sender.sendMessage(ChatColor.DARK_GREEN +"====Elder Commands====");
						sender.sendMessage(ChatColor.DARK_GREEN + "All commands stated in General commands");
						sender.sendMessage(ChatColor.GOLD + "/t add <name>" + ChatColor.DARK_GREEN + "  - Adds the person to the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t kick <name>" + ChatColor.DARK_GREEN + "  - Removes the person from the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t claim" + ChatColor.DARK_GREEN + "  - claim a chunk for the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t unclaim" + ChatColor.DARK_GREEN + "  - unclaim a chunk from the tribe");
					}

					else if (Integer.parseInt(args[1]) == 3) {
						sender.sendMessage(ChatColor.DARK_GREEN +"====Chief Commands====");
						sender.sendMessage(ChatColor.DARK_GREEN + "All commands stated in Elder commands");
						sender.sendMessage(ChatColor.GOLD + "/t rename <name>" + ChatColor.DARK_GREEN + "  - renames the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t elder add <name>" + ChatColor.DARK_GREEN + "  - adds that person as an elder");
						sender.sendMessage(ChatColor.GOLD + "/t elder remove <name>" + ChatColor.DARK_GREEN + "  - removes that person as an elder");
						sender.sendMessage(ChatColor.GOLD + "/t delete" + ChatColor.DARK_GREEN + "  - delete the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t set msg <message>" + ChatColor.DARK_GREEN + "  - sets the message people in the tribe see on login");
						sender.sendMessage(ChatColor.GOLD + "/t set chief" + ChatColor.DARK_GREEN + "  - sets the person as chief of the tribe");
						sender.sendMessage(ChatColor.GOLD + "/t set spawn" + ChatColor.DARK_GREEN + "  - sets the tribe spawn to your location");
					}
					else if (Integer.parseInt(args[1]) == 4) {
						// The staff page is the only help page with a permission check; pages 1 to
						// 3 are shown to every player.
						if (Permissions.hasAdminCommandPerm((Player)sender)) {
							sender.sendMessage(ChatColor.DARK_GREEN +"====Staff Commands====");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin backup" + ChatColor.DARK_GREEN + " - backs up data files");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin add [player] [tribe]" + ChatColor.DARK_GREEN + " - adds a member to the specified tribe");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin kick [player] [tribe]" + ChatColor.DARK_GREEN + " - kicks the specified player from that tribe");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin delete [tribe]" + ChatColor.DARK_GREEN + " - deletes that tribe");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin rename [tribe] [newName]" + ChatColor.DARK_GREEN + " - renames the specified tribe to the new name (No spaces are allowed in names");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin bonuschunks [tribe] set/add/remove [amount]" + ChatColor.DARK_GREEN + " - sets/add/removes bonus chunks for the specified tribe");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin spawn [tribe]" + ChatColor.DARK_GREEN + " - teleports you to that tribes spawn");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin set chief [tribe] [newChiefName]" + ChatColor.DARK_GREEN + " - sets the chief of that tribe to that player (must be member of the tribe)");
							sender.sendMessage(ChatColor.GOLD + "/tribeadmin set msg [tribe] <message>" + ChatColor.DARK_GREEN + " - sets the tribe message which people see when they log on");
						}
						else {
							sender.sendMessage(Message.NO_PERMISSION);
						}
					}
				}
				else {
					sender.sendMessage(Message.prefix + ChatColor.RED + "The help pages work in numbers");
				}
			}
		}
	}
	
	/**
	 * Goes through every tribe and checks whether its chief's name belongs to an online player.
	 * The header line is sent even when no chief is online.
	 */
	private void handleChiefsCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length == 1) {
			sender.sendMessage(ChatColor.DARK_GREEN + "Currently online chiefs");
			for(Tribe t : plugin.getTribes().values()) {
				// getOfflinePlayer is used because most chiefs may be offline; isOnline then
				// filters down to those who are connected.
				if(Bukkit.getServer().getOfflinePlayer(t.getChief()).isOnline()) {
					sender.sendMessage(ChatColor.GOLD + t.getChief() + ChatColor.DARK_GREEN + " is chief of the tribe " + ChatColor.GOLD + t.getName());
				}
			}
		}
		else {
			sender.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
			sender.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t chiefs");
		}
	}
	
	/**
	 * Accepting takes the invite's stored tribe name, lower-cases it to find the tribe, adds the
	 * player, and only then removes the invite.
	 */
	private void handleAcceptCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if(args.length == 1) {
				if(plugin.getInvites().containsKey(player.getName())) {
					// The invite holds the tribe's display name, while the tribes map is keyed in
					// lower case, so the name is lower-cased before the lookup. If that tribe no
					// longer exists, nothing is sent and the invite stays in place.
					if(plugin.getTribes().containsKey(plugin.getInvites().get(player.getName()).toLowerCase())) {
						player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Invitation accepted");
						plugin.getTribes().get(plugin.getInvites().get(player.getName()).toLowerCase()).addToTribe(player.getName(), player);
						// Removed after addToTribe so the invite is cleared only when a tribe was
						// found and the player was added.
						plugin.getInvites().remove(player.getName());
					}
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "You have not been invited to a tribe at the moment");
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t accept");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Declining only drops the pending invite. The tribe is not told, and the player can be
	 * invited again afterwards.
	 */
	private void handleDeclineCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if(args.length == 1) {
				if(plugin.getInvites().containsKey(player.getName())) {
					player.sendMessage(ChatColor.DARK_GREEN + "Invitation declined");
					plugin.getInvites().remove(player.getName());
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "You have not been invited to a tribe at the moment");
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t decline");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Reports which tribe owns the chunk the player stands in and, when it has one, lists that
	 * tribe's residents.
	 */
	private void handleHereCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if (args.length == 1) {
				String owner = ChunkAPI.getOwnerName(player);
				player.sendMessage(ChatColor.DARK_GREEN + "Tribe: " + ChatColor.GOLD + owner);
				// ChunkAPI.getOwnerName gives the literal "None" for a chunk with no owner; any
				// other value is used as a tribe name for the lookup.
				if(!owner.equals("None")) {
					Tribe tribe = TribeAPI.getTribe(owner);
					player.sendMessage(ChatColor.GOLD + tribe.getResidentNames().toString());
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t here");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Lets a player without a tribe join an open tribe directly, with no invite. A closed tribe
	 * requires going through "/t add" and "/t accept".
	 */
	private void handleJoinCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (args.length == 2) {
				if (resident.getTribe() == null) {
					// Tribe keys are lower case, so "/t join Oak" and "/t join oak" find the same
					// tribe.
					if(plugin.getTribes().containsKey(args[1].toLowerCase())) {
						Tribe tribe = plugin.getTribes().get(args[1].toLowerCase());
						if(tribe.isOpen()) {
							tribe.addToTribe(player.getName(), player);
						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + "That tribe requires an invite to join");
						}
					}
					else {
						player.sendMessage(Message.NO_SUCH_TRIBE);
					}
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "You are already in the tribe " + resident.getTribe().getName());
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t join <name>");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}

    /**
     * "/t tp on|off" for staff. The staff-tp set holds names of players who cannot be teleported
     * to. Unlike tptoggle, asking for the current state changes nothing and says so. A value other
     * than on or off does nothing; no value at all gets the usage.
     */
    private void handleManualTpToggleCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (Permissions.hasStaffPerm(player)) {
                if (args.length == 1) {
                    player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
                    player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t tp on|off");
                } else if(args[1].equalsIgnoreCase("off")) {
                    // The check comes first so that repeating "off" gives its own reply instead of
                    // the confirmation shown on a change.
                    if(!plugin.getStaffTp().contains(player.getName())) {
                        plugin.getStaffTp().add(player.getName());
                        player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "People can no longer ttp to you");
                    } else {
                        player.sendMessage(Message.prefix + "You already have ttp'ing to you toggled off");
                    }
                } else if (args[1].equalsIgnoreCase("on")) {
                    if(plugin.getStaffTp().contains(player.getName())) {
                        plugin.getStaffTp().remove(player.getName());
                        player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "People can now ttp to you");
                    } else {
                        player.sendMessage(Message.prefix + "You already have ttp'ing to you toggled on");
                    }
                }
            } else {
                player.sendMessage(Message.NO_PERMISSION);
            }
        }
    }
	
	/**
	 * Shows the one pending invite for this player. The name shown is the tribe name stored when
	 * the invite was made.
	 */
	private void handleInvitationsCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if(args.length == 1) {
				if(plugin.getInvites().containsKey(player.getName())) {
					player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "You are currently invited to the tribe: " + plugin.getInvites().get(player.getName()));
					player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Type /t accept to accept the invite or /t decline to decline it");
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "You do not currently have any getInvites()");
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t getInvites()");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Each configured rule line is sent on its own, with '&' colour codes turned into chat
	 * colours, so "&aBe kind" shows as green text.
	 */
	private void handleRulesCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (args.length == 1) {
			for(String s : config.getRules()) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',s));
			}
		}
		else {
			sender.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
			sender.sendMessage(Message.prefix + ChatColor.RED + "Correct useage is: /t rules");
		}
	}
	
	/**
	 * Builds one line with every tribe and its resident count. The count is red when it is below
	 * the preferred minimum and green otherwise. Example: a minimum of 3 with tribes Oak (2) and
	 * Pine (5) gives " Oak [2], Pine [5], ". Entries follow the map's iteration order, and the
	 * line begins with a space and ends with a comma and a space.
	 */
	private void handleListCommand(CommandSender sender, Command cmd, String label, String[] args) {
		StringBuilder sb = new StringBuilder();
		sb.append(' ');
		for (Tribe tribe : plugin.getTribes().values()) {
			if(tribe.getResidents().size() < config.getPreferredMinimumAmount()) {
				sb.append(ChatColor.GOLD + tribe.getName() + ChatColor.DARK_RED + " [" + tribe.getResidents().size() + "]" + ChatColor.WHITE + ",");
			}
			else {
				sb.append(ChatColor.GOLD + tribe.getName() + ChatColor.DARK_GREEN + " [" + tribe.getResidents().size() + "]" + ChatColor.WHITE + ",");
			}
			sb.append(' ');
		}
		sender.sendMessage(ChatColor.GOLD + "|==========Tribe List=========|");
		sender.sendMessage(sb.toString());
	}
	
	/**
	 * Two forms. "/t new <name>" makes the sender chief and needs the normal new-tribe permission.
	 * "/t new <name> <chief>" names an online player as chief and needs the permission checked
	 * with true. Both require the sender to stand at least the spawn radius from the world spawn
	 * and, when a tribe radius is set, that far from every tribe spawn in the same world.
	 */
	private void handleNewCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			
			if (args.length == 2) {
				if (Permissions.hasNewTribePerm(player, false)) {
					if (!resident.isInTribe()) {
						// Measured from the spawn of the player's own world, so the distance is
						// always between two points in the same world.
						if (player.getLocation().distance(player.getWorld().getSpawnLocation()) >= config.getSpawnRadius()) {
							
							//Check if the player is too close to a tribe
							if (config.getTribeRadius() > 0) {
								for (Tribe t : plugin.getTribes().values()) {
									// Tribes in another world are never too close.
									if (t.getSpawnLoc().getWorld() == player.getWorld() && t.getSpawnLoc().distance(player.getLocation()) < config.getTribeRadius()) {
										player.sendMessage(Message.prefix + ChatColor.RED + "You must be atleast " + config.getTribeRadius() + " block away from other tribes");
										return;
									}
								}
							}
							
							if (plugin.isUsingVaultEcon()) {
								
								// The cost is taken before the tribe is made, and the tribe is
								// made only when Vault reports success. On failure, Vault's error
								// message is passed on and nothing is created.
								EconomyResponse er = econ.withdrawPlayer(player.getName(), config.getNewTribeCost());								
								if (er.transactionSuccess()) {
									// The new Tribe is not stored here; any registration has to
									// happen in its constructor. The arguments are the name, the
									// chief and the creator, and this form uses the sender for
									// both of the last two.
									new Tribe(args[1], player.getName(), player.getName());
									config.verboseLogging(Level.INFO, player.getName() + " made the tribe " + args[1] + " with the chief " + player.getName());
								}
								else {
									player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
								}
								
							}
							else {
								new Tribe(args[1], player.getName(), player.getName());
								config.verboseLogging(Level.INFO, player.getName() + " made the tribe " + args[1] + " with the chief " + player.getName());	
							}
							
						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + "You must be atleast " + config.getSpawnRadius() + " blocks away from the spawn");
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "You are already in the tribe " + resident.getTribe().getName());
					}
				}
				else {
					player.sendMessage(Message.NO_PERMISSION);
				}
				
			}
			else if (args.length == 3) {
				if (Permissions.hasNewTribePerm(player, true)) {
					// Bukkit.getPlayer matches online players by name prefix, so a partial chief
					// name can resolve to a full one. The resolved player, not the typed text, is
					// used from here on.
					if (Bukkit.getPlayer(args[2]) != null) {
						Player chief = Bukkit.getPlayer(args[2]);
						if (player.getLocation().distance(player.getWorld().getSpawnLocation()) >= config.getSpawnRadius()) {

							//Check if the player is too close to a tribe
							for (Tribe t : plugin.getTribes().values()) {
								if (t.getSpawnLoc().getWorld() == player.getWorld() && t.getSpawnLoc().distance(player.getLocation()) < config.getTribeRadius()) {
									player.sendMessage(Message.prefix + ChatColor.RED + "You must be atleast " + config.getTribeRadius() + " block away from other tribes");
									return;
								}
							}

                            if (plugin.isUsingVaultEcon()) {
                                // In this form the cost is charged to the named chief, not to the
                                // sender, and a failure is reported to both players.
                                EconomyResponse er = econ.withdrawPlayer(chief.getName(),
                                        config.getNewTribeCost());
                                if (er.transactionSuccess()) {
                                    // The chief argument is the named player's full name and the
                                    // creator is the sender, so the log line records both.
                                    new Tribe(args[1], chief.getName(),
                                            player.getName());
                                    config.verboseLogging(Level.INFO, player.getName()
                                            + " made the tribe " + args[1] + " with the chief "
                                            + chief.getName());
                                }
                                else {
                                    chief.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
                                    player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
                                }

                            } else {
                                new Tribe(args[1], chief.getName(), player.getName());
                                config.verboseLogging(Level.INFO, player.getName() + " made the tribe " + args[1]
										+ " with the chief " + chief.getName());
								return;
							}

						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + "You must be atleast " + config.getSpawnRadius() + " blocks away from the spawn");
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "That person is not online");
					}
				}
				else {
					player.sendMessage(Message.NO_PERMISSION);
				}
			}
			else {
				player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
				player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t new <tribe name> <chief name>");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * With two words, a chief or elder invites an online player who has no tribe. With three words
	 * and "elder" as the second word, a chief promotes that player to elder through addElder. Any
	 * other word count gets the length error.
	 */
	private void handleAddCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident mainResident = plugin.getBackend().getResident(player.getName());
			if(mainResident.isInTribe()) {
				if(args.length == 2) {
					if(mainResident.isChief() || mainResident.isElder()) {
						// Bukkit's getPlayer matches by name prefix, so the invite uses
						// p.getName(), the full online name, as its key. That is the same key "/t
						// accept" looks up.
						if(plugin.getServer().getPlayer(args[1]) != null) {
							Player p = Bukkit.getServer().getPlayer(args[1]);
							Resident pRes = plugin.getBackend().getResident(p.getName());
							if(pRes.getTribe() == null) {
								// A player holds at most one pending invite. A second invite is
								// refused, and both sides are told, instead of overwriting the
								// first.
								if(!ResidentAPI.hasInvite(p)) {
									// The tribe's display name is stored, and "/t accept"
									// lower-cases it to find the tribe. Example: an invite holding
									// "Oak" is accepted through the key "oak".
									plugin.getInvites().put(p.getName(), mainResident.getTribe().getName());
									p.sendMessage("You have been invited to join the tribe " + mainResident.getTribe().getName());
									p.sendMessage(Message.prefix + "Use " + "/t decline" + ChatColor.RESET + " to decline your current invite");
									p.sendMessage(Message.prefix + "Or use " + "/t accept" + ChatColor.RESET + " to accept your current invite");									
									player.sendMessage(Message.prefix + ChatColor.AQUA + "Invitation sent");
								}
								else {
									p.sendMessage(player.getName() + " tried to invite you to the tribe: " + mainResident.getTribe().getName() + " but you have already been invited to " + plugin.getInvites().get(p.getName()));
									p.sendMessage(Message.prefix + "Use " + "/t decline" + ChatColor.RESET + " to decline your current invite");
									p.sendMessage(Message.prefix + "Or use " + "/t accept" + ChatColor.RESET + " to accept your current invite");
									player.sendMessage(Message.prefix + "That person has been invited to another tribe already");
								}
							}
							else {
								player.sendMessage(Message.prefix + ChatColor.RED + "That person is already in a tribe");
							}
						}
						else {
							// The target is not online, so only the message differs: a name that
							// has never joined gets "has not played before", and any other name
							// gets "is not online". No invite is stored either way.
							if (!Bukkit.getServer().getOfflinePlayer(args[1]).hasPlayedBefore()) {
								player.sendMessage(Message.prefix + ChatColor.RED + "The player '" + args[1] + "' has not played before");
								return;
							}
							player.sendMessage(Message.prefix + ChatColor.RED + "The player '" + args[1] + "' is not online");

						}
						
					}
					else {
						player.sendMessage(Message.prefix+ChatColor.RED+"You must be chief or an elder to use this command");
					}
				}
				else if (args.length == 3) {
					if (mainResident.isChief() ) {
						// Any third-position word other than "elder" does nothing and sends no
						// reply.
						if(args[1].equalsIgnoreCase("elder")) {
							Tribe tribe = mainResident.getTribe();
							tribe.addElder(player, args[2]);
						}
					}
					else {
						player.sendMessage(Message.MUST_BE_CHIEF);
					}
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "Check your argument length. Refer to /t help for command referrence");
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * "/t kick <name>" or "/t remove <name>" removes a member; it needs chief or elder rank, and
	 * the chief can never be removed. "/t remove elder <name>" is a separate, chief-only action
	 * that strips the elder rank. "/t kick" with three words matches neither check and gets no
	 * reply.
	 */
	private void handleKickCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				//Remove from tribe command
				if (args.length == 2) {
					if(resident.isChief() || resident.isElder()) {
						Tribe tribe = resident.getTribe();
						// Bukkit.getPlayer matches online players by name prefix, so an online
						// target can be given by a partial name. Offline members must be typed
						// exactly as they appear in the resident list.
						// An online player is kicked only from this tribe; anyone else falls through to
						// the member check below.
						if (Bukkit.getPlayer(args[1]) != null && tribe.getResidentNames().contains(Bukkit.getPlayer(args[1]).getName())) {
							Player toKick = Bukkit.getPlayer(args[1]);
							if(toKick.getName().equals(tribe.getChief())) {
								player.sendMessage(Message.prefix + ChatColor.RED + "You cannot kick the chief");
								return;
							}
							// removeFromTribe gets the resolved full name, so a prefix such as
							// "Ste" removes the member whose full name starts with it.
							tribe.removeFromTribe(toKick.getName(), player);
							// Runs after the member is gone so the tribe's claims are checked
							// against its smaller membership. The offline branch below does the
							// same.
							tribe.checkClaimAmount();
						}
						else if (tribe.getResidentNames().contains(args[1])) {
							if(args[1].equals(tribe.getChief())) {
								player.sendMessage(Message.prefix + ChatColor.RED + "You cannot kick the chief");
								return;
							}
							tribe.removeFromTribe(args[1], player);
							resident.getTribe().checkClaimAmount();
						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + "The player '" + args[1] + "' is not in the tribe");
							return;
						}
						// The notice and the log line use the typed argument, after the member has
						// already been removed by one of the branches above.
						if (Bukkit.getServer().getOfflinePlayer(args[1]).isOnline()) {
							Bukkit.getServer().getPlayer(args[1]).sendMessage(Message.prefix + ChatColor.DARK_GREEN + "You were kicked from the tribe by " + ChatColor.GOLD + player.getName());
						}
						config.verboseLogging(Level.INFO, player.getName() + " kicked " + args[1] + " from the tribe " + tribe.getName());
					}
					else {
						player.sendMessage(Message.MUST_BE_ELDER_OR_CHIEF);
					}
				}
				if (args.length == 3 && args[0].equalsIgnoreCase("remove")) {
					if(resident.isChief()) {
						//Remove elder command
						if(args[1].equalsIgnoreCase("elder")) {
							Tribe tribe = resident.getTribe();
							// The elder list is tested with a Resident looked up from the typed
							// name, not with the name string itself. A name that does not match an
							// elder gets the reply about exact spelling and letter case.
							if(tribe.getElders().contains(plugin.getBackend().getResident(args[2]))) {
								tribe.removeElder(args[2]);
								config.verboseLogging(Level.INFO, player.getName() + " removed the elder " + args[2]);
							}
							else {
								player.sendMessage(Message.prefix + ChatColor.RED + "Be sure you typed the name correctly, (case sensitive) and that they are an elder in the tribe");
							}
						}
					}
					else {
						player.sendMessage(Message.MUST_BE_CHIEF);
					}
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Only the chief can delete. The tribe's name is read for the server-wide broadcast and the
	 * log line before deleteTribe runs, so both messages are built while the tribe is still
	 * attached to the resident.
	 */
	private void handleDeleteCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				if(resident.isChief()) {
					if (args.length == 1) {
						// Every "%t" in the DELETE_TRIBE message is replaced by the tribe's name.
						// replaceAll treats its first argument as a regular expression, and "%t"
						// has no special characters in it.
						Bukkit.getServer().broadcastMessage(Message.DELETE_TRIBE.replaceAll("%t", resident.getTribe().getName()));
						config.verboseLogging(Level.INFO, player.getName() + " deleted the tribe " + resident.getTribe().getName());
						resident.getTribe().deleteTribe();
					}
					else{
						player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t delete");
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Joins every word after "set msg" into the tribe's join message. Each word is followed by a
	 * space, so "/t set msg hello world" stores "hello world " at 12 characters. With no words the
	 * message becomes empty.
	 */
	private void handleSetMsgCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.isInTribe()) {
				if(resident.isChief()) {
					StringBuilder sb = new StringBuilder();
					for(int i = 2; i < args.length; i++) {
						sb.append(args[i] + " ");
					}
					String msg = sb.toString();
					// The limit counts the trailing space and any '&' colour codes, because
					// colours are only translated when the message is shown. Example: 50
					// characters of words plus the trailing space is 51 and passes, while one more
					// character is refused and nothing is stored.
					if(msg.length() > 51) {
						player.sendMessage(Message.TRIBE_MESSAGE_TOO_LONG);
						return;
					}
					resident.getTribe().setJoinMsg(msg);
					config.verboseLogging(Level.INFO, player.getName() + " set  " + resident.getTribe().getName() +"'s message to: " + msg);
					// After saving, the new message goes to every member who is online.
					// getPlayerExact skips anyone whose exact name is not currently connected.
					for(Resident res : resident.getTribe().getResidents()) {
						if(Bukkit.getServer().getPlayerExact(res.getName()) != null) {
							Bukkit.getServer().getPlayerExact(res.getName()).sendMessage(resident.getTribe().getName() + ": " + ChatColor.translateAlternateColorCodes('&', resident.getTribe().getJoinMsg()));
						}
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Hands the chief role to another member.
	 */
	private void handleSetChiefCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.isInTribe()) {
				if(resident.isChief()) {
					Tribe tribe = resident.getTribe();
					// The new chief is resolved through getPlayer, so the target must be online,
					// and a name prefix is enough. Only a member can become chief.
					if (args.length != 3) {
						player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t set chief <name>");
					}
					else if (Bukkit.getServer().getPlayer(args[2]) == null) {
						player.sendMessage(Message.prefix + ChatColor.RED + "That person is not online");
					}
					else if (!tribe.getResidentNames().contains(Bukkit.getServer().getPlayer(args[2]).getName())) {
						player.sendMessage(Message.prefix + ChatColor.RED + "The player '" + args[2] + "' is not in the tribe");
					}
					else {
						// The player is looked up again by the same prefix. The checks above
						// already confirmed that this resolves to an online member of the tribe.
						tribe.changeChief(Bukkit.getServer().getPlayer(args[2]).getName());
						config.verboseLogging(Level.INFO, player.getName() + " raised " + Bukkit.getServer().getPlayer(args[2]).getName() + " to chief");
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Only the chief can do this; the position taken from the player is decided by Tribe.setSpawn.
	 */
	private void handleSetSpawnCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.isInTribe()) {
				if(resident.isChief()) {
					Tribe tribe = resident.getTribe();
					tribe.setSpawn(player);
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Only the chief can change whether the tribe is open. "/t set open" flips the state. "/t set
	 * open true|on|false|off" sets it, and asking for the state it already has changes nothing and
	 * says so. Other values, and senders who are not players or not in a tribe, get no reply.
	 */
	private void handleSetOpenCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if(sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				Tribe tribe = resident.getTribe();
				if (resident.isChief()) {
					if(args.length == 2) {
						if(tribe.isOpen()) {
							tribe.setOpen(false);
							player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Your tribe is now closed to the public");
						}
						else {
							tribe.setOpen(true);
							player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Your tribe is now open to the public");
						}
					}
					else if (args.length == 3) {
						if(args[2].equalsIgnoreCase("true") || args[2].equalsIgnoreCase("on")) {
							if(tribe.isOpen()) {
								player.sendMessage(Message.prefix + ChatColor.RED + "The tribe is already open silly");
							}
							else {
								tribe.setOpen(true);
								player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Your tribe is now " + ChatColor.GOLD + "open " + ChatColor.DARK_GREEN + "so anyone can join it now");
							}
						}
						else if (args[2].equalsIgnoreCase("false") || args[2].equalsIgnoreCase("off")) {
							if(tribe.isOpen()) {
								tribe.setOpen(false);
								player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "Your tribe is now " + ChatColor.GOLD + "closed " + ChatColor.DARK_GREEN + "so people can only join via getInvites() now");
							}
							else {
								player.sendMessage(Message.prefix + ChatColor.RED + "The tribe is already closed silly");
							}
						}			
					}
				}
				else {
					// The extra text is appended to the MUST_BE_CHIEF message, so both appear in
					// one line.
					player.sendMessage(Message.MUST_BE_CHIEF + "You need to be chief to use this command");
				}
			}
		}
	}

	
	/**
	 * Chiefs and elders claim the chunk they stand in. The claim cost is withdrawn first, and
	 * claimChunk runs only when the withdrawal succeeds.
	 */
	private void handleClaimCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				if(resident.isChief() || resident.isElder()) {
					if(args.length == 1) {
						Tribe tribe = resident.getTribe();
						if (plugin.isUsingVaultEcon()) {
							EconomyResponse er = econ.withdrawPlayer(player.getName(), config.gettClaimCost());
							if (er.transactionSuccess()) {
								// Receives the chunk at the player's position along with the
								// player. Any checks on the claim itself are made inside
								// claimChunk, after the money has been taken.
								tribe.claimChunk(player.getLocation().getChunk(), player);
							}
							else {
								player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
							}
						}
						else {
							tribe.claimChunk(player.getLocation().getChunk(), player);
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t claim");
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_ELDER_OR_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Chiefs and elders may give up land, but a tribe always keeps at least one chunk. Example: a
	 * tribe with 2 chunks may unclaim once more, and one with 1 chunk is refused.
	 */
	private void handleUnclaimCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				if(resident.isChief() || resident.isElder()) {
					if(args.length == 1) {
						Tribe tribe = resident.getTribe();
						if(tribe.getChunks().size() > 1) {
							// The player is passed on and no chunk is named here, so which chunk
							// is released is decided inside unclaimChunk.
							tribe.unclaimChunk(player);
						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + "You cannot unclaim any more land");
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t unclaim");
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_ELDER_OR_CHIEF);
				}
			}
			else {
				// This handler writes its own "not in a tribe" text instead of using
				// Message.NOT_IN_A_TRIBE.
				player.sendMessage(Message.prefix + ChatColor.RED + "You are not in a tribe");
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}

	
	/**
	 * Any member may teleport to the tribe spawn. When Vault is used, the spawn cost is withdrawn
	 * first, and tribe.spawn runs only if that succeeds.
	 */
	private void handleSpawnCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.isInTribe()) {
				if(args.length == 1) {
					Tribe tribe = resident.getTribe();
					if(plugin.isUsingVaultEcon()) {
						EconomyResponse er = econ.withdrawPlayer(player.getName(), config.gettSpawnCost());
						if (er.transactionSuccess()) {
							tribe.spawn(player);
						}
						else {
							player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
						}
					}
					else {
						tribe.spawn(player);
					}
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
					player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t spawn");
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Chief-only. "/t elder add <name>" promotes through addElder, and "/t elder remove|demote
	 * <name>" demotes through removeElder. Any other second word with three words sends nothing.
	 */
	private void handleElderSubCommands(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if (resident.isInTribe()) {
				if(resident.isChief()) {
					Tribe tribe = resident.getTribe();
					if(args.length == 3) {
						if (args[1].equalsIgnoreCase("add")) {
							tribe.addElder(player, args[2]);
						}
						else if (args[1].equalsIgnoreCase("remove") || args[1].equalsIgnoreCase("demote")) {
							// There is no membership or rank check here, unlike "/t remove elder".
							// The name goes straight to removeElder, and the log line is written
							// whatever that call does.
							tribe.removeElder(args[2]);
							config.verboseLogging(Level.INFO, player.getName() + " demoted " + args[2] + " from elder in the tribe " + tribe.getName());
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t elder add/remove <name>");
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Any member except the chief may leave. The chief must first pass the role on with "/t set
	 * chief" or delete the tribe.
	 */
	private void handleLeaveCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				if(args.length == 1) {
					Tribe tribe = resident.getTribe();
					if(!resident.isChief()) {
						tribe.leaveTribe(player);
						// Runs after leaveTribe so the tribe's claims are checked against the
						// reduced membership, as the kick command does.
						tribe.checkClaimAmount();
						config.verboseLogging(Level.INFO, player.getName() + " left the tribe " + tribe.getName());
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "You must pass on ownership of the tribe or delete it before you can leave");
					}
				}
				else {
					player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length");
					player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t leave");
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * The chief renames the tribe. The new name must be free, case-insensitively, and at most 14
	 * characters long. When Vault is used the rename cost is withdrawn first, and the rename runs
	 * only if that succeeds.
	 */
	private void handleRenameCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			Resident resident = plugin.getBackend().getResident(player.getName());
			if(resident.isInTribe()) {
				if(resident.isChief()) {
					if (args.length == 2) {
						// Tribe keys are stored in lower case
						if (plugin.getTribes().containsKey(args[1].toLowerCase())) {
							player.sendMessage(Message.prefix + "That name is taken");
						}
						else {
							// Example: "Pinewoodvalley" has 14 characters and passes, while a
							// 15-character name is refused.
							if (args[1].length() > 14) {
								player.sendMessage(Message.prefix + ChatColor.RED + "The name '" + args[1] + "' is too long. A maximum of 15 characters is allowed");
							}
							else {
								if(plugin.isUsingVaultEcon()) {
									EconomyResponse er = econ.withdrawPlayer(player.getName(), config.gettRenameCost());
									if (er.transactionSuccess()) {
										// Logged before renameTribe so getName() still gives the
										// old name. Example: "Bob renamed Oak to Pine".
										config.verboseLogging(Level.INFO, player.getName() + " renamed " + resident.getTribe().getName() + " to " + args[1]);
										resident.getTribe().renameTribe(args[1]);
									}
									else {
										player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
									}
								}
								else {
									config.verboseLogging(Level.INFO, player.getName() + " renamed " + resident.getTribe().getName() + " to " + args[1]);
									resident.getTribe().renameTribe(args[1]);
								}
							}						
						}
					}
					else {
						player.sendMessage(Message.prefix + ChatColor.RED + "Invalid arguement length");
						player.sendMessage(Message.prefix + ChatColor.RED + "The correct usage is: /t rename [name]");					
					}
				}
				else {
					player.sendMessage(Message.MUST_BE_CHIEF);
				}
			}
			else {
				player.sendMessage(Message.NOT_IN_A_TRIBE);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * The flip version of "/t tp": staff who are in the set are removed, and those who are not are
	 * added, with no argument needed.
	 */
	private void handleTpToggleCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if (sender instanceof Player) {
			Player player = (Player)sender;
			if(Permissions.hasStaffPerm(player)) {
				if(plugin.getStaffTp().contains(player.getName())) {
					plugin.getStaffTp().remove(player.getName());
					player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "People can now ttp to you");
				}
				else {
					plugin.getStaffTp().add(player.getName());
					player.sendMessage(Message.prefix + ChatColor.DARK_GREEN + "People can no longer ttp to you");
				}
			}
			else {
				player.sendMessage(Message.NO_PERMISSION);
			}
		}
		else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}
	
	/**
	 * Looks the tribe up by its lower-cased name, because tribe keys are stored in lower case, and
	 * lets the tribe send its info to any sender, including the console.
	 */
	private void handleOtherTribeInfoCommand(CommandSender sender, Command cmd, String label, String [] args) {
		if(TribeAPI.isTribe(args[0])) {
			Tribe tribe = TribeAPI.getTribe(args[0].toLowerCase());
			tribe.getTribeInfo(sender);
		}
		else {
			sender.sendMessage(Message.prefix + "The tribe " + args[0] + " does not exist");
		}
	}
	
	/**
	 * Scans the online players and keeps those whose name is among the tribe's residents. Example:
	 * online members Amy and Bo give "Amy, Bo, ". With no member online, an empty line follows the
	 * header.
	 */
	private void handleTribeOnlineCommand(CommandSender sender, Command cmd, String label, String [] args) {
		// The name is lower-cased for both the check and the lookup, matching how tribe keys are
		// stored.
		if(plugin.getTribes().containsKey(args[0].toLowerCase())) {
			Tribe tribe = TribeAPI.getTribe(args[0].toLowerCase());
			StringBuilder sb = new StringBuilder();
			for(Player player : Bukkit.getServer().getOnlinePlayers()) {
				if(tribe.getResidentNames().contains(player.getName())) {
					sb.append(ChatColor.GOLD + player.getName() + ChatColor.DARK_GREEN + ",");
					sb.append(' ');
				}
				
			}
			sender.sendMessage(ChatColor.DARK_GREEN + "People online in the tribe: " + ChatColor.GOLD + tribe.getName());
			sender.sendMessage(sb.toString());
		}
		else {
			sender.sendMessage(Message.prefix + "The tribe " + args[0] + " does not exist");
		}
	}
}
