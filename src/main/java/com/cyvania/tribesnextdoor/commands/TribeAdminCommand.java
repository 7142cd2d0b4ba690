/*
 * Handles the staff command whose first argument picks a subcommand: backup, add, kick, delete,
 * rename, bonuschunks, spawn, or set followed by chief or msg. onCommand acts only for a Player
 * sender holding the admin permission, then passes the whole argument array to one private
 * handler. Because of that, each handler indexes args with args[0] still being the subcommand
 * word. Each handler checks the exact argument count first and answers a wrong count with usage
 * lines, then looks the tribe up by name through TribeAPI before changing it.
 */
package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ResidentAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.data.YMLBackend;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.Permissions;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TribeAdminCommand implements CommandExecutor {

	/**
	 * Both fields are filled when the command object is built, so TribesNextDoor.getInstance()
	 * must already return the running plugin at that point; util is taken from it once and reused
	 * for every backup.
	 */
	public TribesNextDoor plugin = TribesNextDoor.getInstance();
	public TribeUtil util = plugin.getUtil();

	/**
	 * Every path returns true. A sender that isn't a Player gets no reply, and an empty args array
	 * gets the two usage lines below.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		//Check if sender is player
		if (sender instanceof Player) {
			
			//Check if player has permission
			if (Permissions.hasAdminCommandPerm((Player) sender)) {
				
				//Check which subcommand was issued
				if (args.length == 0) {
					
					sender.sendMessage(ChatColor.RED + "Incorrect usage");
					sender.sendMessage(ChatColor.RED + "See /t help 4 for the staff commands");
					
				} else if (args[0].equalsIgnoreCase("backup")) {
					
					handleBackupCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("add")) {
					
					handleAddCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("kick")) {
					
					handleKickCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("delete")) {
					
					handleDeleteCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("rename")) {

					handleRenameCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("bonuschunks")) {
					
					handleBonusChunksCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("spawn")) {
					
					handleSpawnCommand(sender, cmd, label, args);
					
					return true;
					
				} else if (args[0].equalsIgnoreCase("set")) {
					
					// Checking the length before reading args[1] keeps a bare "set" from indexing
					// past the end of the array; "set" alone, or with any other word, gets the
					// invalid-subcommand reply.
					if (args.length > 1 && args[1].equalsIgnoreCase("chief")) {
						
						handleSetChiefCommand(sender, cmd, label, args);
						
						return true;
						
					} else if (args.length > 1 && args[1].equalsIgnoreCase("msg")) {
						
						handleSetMsgCommand(sender, cmd, label, args);
						
						return true;
						
					} else {
						sender.sendMessage(ChatColor.RED + "[TribesNextDoor] Invalid subcommand");
					}
				}
			
			//If player does not have permission show no permission msg
			} else {
				sender.sendMessage(Message.NO_PERMISSION);
			}
		}
		return true;
	}
	
	private void handleBackupCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Only the bare form "/tribeadmin backup" is accepted (args length exactly 1), and the
		// backup is attempted only when the storage backend is the YML one.
		if (args.length == 1) {
			
			if (plugin.getBackend() instanceof YMLBackend) {
				
				try {
					
					util.backup();
					sender.sendMessage(ChatColor.DARK_GREEN + "Backup successful");
					
				} catch (IOException e) {
					// On failure the stack trace goes to the server log, and the sender is told.
					e.printStackTrace();
					sender.sendMessage(ChatColor.RED + "Backup failed: " + e.getMessage());
				}
			
			} else {
				
				sender.sendMessage("Backups are only available for the yml backend");
			}
			
		} else {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin backup");
		}
	}
	
	private void handleAddCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Expects "add <player> <tribe>": args[1] must name an online player and args[2] an
		// existing tribe.
		if (args.length == 3) {
			
			if (TribeAPI.isTribe(args[2])) {
				
				Tribe tribe = TribeAPI.getTribe(args[2]);
				
				if (Bukkit.getServer().getPlayer(args[1]) != null) {
					
					Player player = Bukkit.getServer().getPlayer(args[1]);
					
					// The resident is fetched by the name the server reports for the online player
					// rather than the typed args[1], and joining is refused when that resident is
					// already in any tribe.
					Resident resident = plugin.getBackend().getResident(player.getName());
					
					if (!resident.isInTribe()) {
					
						tribe.addToTribe(player.getName(), sender);
						
					} else {
						sender.sendMessage(ChatColor.RED + "That person is already in a tribe");
					}
					
				} else {
					sender.sendMessage(ChatColor.RED + "There is no player online with that name");
				}
			}
			
		} else {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin add [name] [tribe]");
		}
	}
	
	private void handleKickCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (args.length == 3) {
			
			if (TribeAPI.isTribe(args[2])) {
				
				Tribe tribe = TribeAPI.getTribe(args[2]);
				
				if (Bukkit.getServer().getPlayer(args[1]) != null) {
					
					Player player = Bukkit.getServer().getPlayer(args[1]);
					
					Resident resident = plugin.getBackend().getResident(player.getName());
					
					// The kick goes ahead only when the player's current tribe has the same name
					// as the tribe given in args[2], compared with case-sensitive equals; the
					// resident's own tribe object then does the removal.
					if (resident.getTribe() != null && resident.getTribe().getName().equals(tribe.getName())) {
					
						resident.getTribe().removeFromTribe(resident.getName(), sender);
						
					} else {
						sender.sendMessage(ChatColor.RED + "That person is not in that tribe");
					}
					
				} else {
					sender.sendMessage(ChatColor.RED + "There is no player online with that name");
				}
			}
			
		} else {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin kick [name] [tribe]");
		}
	}
	
	private void handleDeleteCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Expects "delete <tribe>"; the tribe is deleted at once, with no confirmation step.
		if (args.length == 2) {
			
			if (TribeAPI.isTribe(args[1])) {
				
				Tribe tribe = TribeAPI.getTribe(args[1]);
				
				tribe.deleteTribe();
			}
			
		} else {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin delete [tribe]");
		}
	}
	
	private void handleRenameCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (args.length == 3) {
			
			// Expects "rename <tribe> <newName>"; the rename goes ahead only when TribeAPI reports
			// no tribe already called newName.
			if (TribeAPI.isTribe(args[1])) {
				
				Tribe tribe = TribeAPI.getTribe(args[1]);
				
				if (!TribeAPI.isTribe(args[2])) {
					
					tribe.renameTribe(args[2]);
					
				} else {
					sender.sendMessage(ChatColor.RED + "There is already a tribe with that name");
				}
			}
		} else {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin rename [tribe] [newName]");
		}
	}
	
	private void handleBonusChunksCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Expects "bonuschunks <tribe> <set|add|remove> <number>", so args has length exactly 4
		// and the number sits in args[3].
		if (args.length == 4) {
			
			if (TribeAPI.isTribe(args[1])) {
				
				Tribe tribe = TribeAPI.getTribe(args[1]);
				
				// An amount that isn't a whole number (of up to nine digits) is refused.
				if (!args[3].matches("-?\\d{1,9}")) {
					
					// At most nine digits plus an optional minus sign means the largest accepted
					// magnitude, 999999999, stays below Integer.MAX_VALUE (2147483647), so the
					// parseInt calls below never get a malformed or oversized string. Because the
					// number is checked before the mode word, a bad number is reported even when
					// the mode is also wrong.
					sender.sendMessage(ChatColor.RED + "'" + args[3] + "' is not a whole number");
					
				} else if (args[2].equalsIgnoreCase("set")) {
					
					// set replaces the total outright: "set 20" leaves 20 whatever the tribe had
					// before.
					tribe.setBonusChunks(Integer.parseInt(args[3]));
					sender.sendMessage(ChatColor.DARK_GREEN + "Bonus chunks set for the tribe " + ChatColor.GOLD + tribe.getName());
					sender.sendMessage(ChatColor.DARK_GREEN + "New total: " + tribe.getBonusChunks());
					
				} else if (args[2].equalsIgnoreCase("add")) {
					
					// add sums onto the current total: with 10 bonus chunks, "add 5" stores 15,
					// while a negative amount such as "-3" stores 7.
					tribe.setBonusChunks(tribe.getBonusChunks() + Integer.parseInt(args[3]));
					sender.sendMessage(ChatColor.DARK_GREEN + "Bonus chunks set for the tribe " + ChatColor.GOLD + tribe.getName());
					sender.sendMessage(ChatColor.DARK_GREEN + "New total: " + tribe.getBonusChunks());
					
				} else if (args[2].equalsIgnoreCase("remove")) {
					
					// remove subtracts and stores the result as computed: 10 with "remove 4" gives
					// 6, and 10 with "remove 15" gives -5.
					tribe.setBonusChunks(tribe.getBonusChunks() - Integer.parseInt(args[3]));
					sender.sendMessage(ChatColor.DARK_GREEN + "Bonus chunks set for the tribe " + ChatColor.GOLD + tribe.getName());
					sender.sendMessage(ChatColor.DARK_GREEN + "New total: " + tribe.getBonusChunks());
					
				} else {
					sender.sendMessage(ChatColor.RED + "[TribesNextDoor] Invalid subcommand");
				}
			} else {
				sender.sendMessage(ChatColor.RED + "There is no tribe called '" + args[1] + "'");
			}
		} else {
			sender.sendMessage("Incorrect usage. The correct usage is:");
			sender.sendMessage("/tribeadmin bonuschunks [tribe] set [total]");
			sender.sendMessage("/tribeadmin bonuschunks [tribe] add [amount]");
			sender.sendMessage("/tribeadmin bonuschunks [tribe] remove [amount]");
		}
	}
	private void handleSpawnCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (sender instanceof Player) {
			
			Player player = (Player) sender;
			// Expects "spawn <tribe>"; the sender, as a Player, is handed to that tribe's spawn
			// method.
			if (args.length == 2) {
				
				if (TribeAPI.isTribe(args[1])) {
					
					Tribe tribe = TribeAPI.getTribe(args[1]);
					
					tribe.spawn(player);
					
				} else {				
					sender.sendMessage(ChatColor.RED + "There is no tribe with the name '" + args[1] + "'");
				}
				
			} else {
			
				sender.sendMessage(ChatColor.RED + "Incorrect usage");
				sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin spawn [tribe]");
			}
			
		} else {
			sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
		}
	}

	private void handleSetChiefCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Expects "set chief <tribe> <name>", so the tribe is args[2] and the new chief's name is
		// args[3].
		if (args.length == 4) {
			
			if (TribeAPI.isTribe(args[2])) {
				
				Tribe tribe = TribeAPI.getTribe(args[2]);
				
				// The chief changes only when the resident that ResidentAPI returns for args[3] is
				// among the tribe's residents, as judged by the collection's contains.
				if (tribe.getResidents().contains(ResidentAPI.getResident(args[3]))) {
					
					tribe.changeChief(args[3]);
				}
			}
		} else {			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin set chief [tribe] [newChiefName]");
		}
	}

	private void handleSetMsgCommand(CommandSender sender, Command cmd, String label, String[] args) {
	
		// args[2] is the tribe and the message is args[3] onward.
		if (args.length < 3) {
			
			sender.sendMessage(ChatColor.RED + "Incorrect usage");
			sender.sendMessage(ChatColor.RED + "Correct usage is: /tribeadmin set msg [tribe] <message>");
			
		} else if (TribeAPI.isTribe(args[2])) {
			
			Tribe tribe = TribeAPI.getTribe(args[2]);
			
			StringBuilder sb = new StringBuilder();
			
			// The message starts after the tribe name
			int i = 3;
			
			// Words are joined with one space between them and none at either end, so "set msg Foo
			// Hello world" stores "Hello world". With nothing after the tribe (args length 3) the
			// loop doesn't run and the stored message is empty.
			while (i < args.length) {
				
				if (i != 3) {
					sb.append(' ');
				}
				sb.append(args[i]);
				i++;
				}
			
				// The joined text replaces the tribe's join message; the sender gets no reply.
				tribe.setJoinMsg(sb.toString());
				
		} else {
			
			sender.sendMessage(ChatColor.RED + "There is no tribe with the name '" + args[2] + "'");
		}
		
	}
}
