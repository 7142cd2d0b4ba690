/*
 * Lets a tribe member either send one tribe chat message or, with no arguments, toggle whether
 * their chat counts as tribe chat. The toggle flips the player's name in the list returned by the
 * plugin's getTribeChat(), a list held by the plugin rather than by this command.
 */
package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TribeChatCommand implements CommandExecutor {
	
	public TribesNextDoor plugin = TribesNextDoor.getInstance();
	public Config config = plugin.getTribeConfig();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (sender instanceof Player) {
			
			Player player = (Player) sender;
			
			Resident resident = plugin.getBackend().getResident(player.getName());
			
			if (resident.getTribe() != null) {
				
				Tribe tribe = resident.getTribe();
				
				if (args.length > 0) {
					
					/* send a tribe message */
					
					StringBuilder sb = new StringBuilder();
					
					// Each argument is followed by one space, so "hi all" becomes "hi all " with a
					// trailing space; that same string is both sent and logged.
					for (String arg : args) {
						
						sb.append(arg);
						sb.append(' ');
					}
					
					String msg = sb.toString();
					
					tribe.sendTribeChatMsg(player, msg);
					config.verboseLogging(Level.INFO, "[" + tribe.getName()+ "] " + player.getName() + ": " + msg);

					
				} else {
					
					/* 
					 * Toggle the player on the Tribe chat list.
					 * While on it, all of the player's messages are treated as tribe chat messages
					 * until toggled otherwise
					 */
					
					if (plugin.getTribeChat().contains(player.getName())) {
						
						// The list is keyed by player name: a name already on it is removed (OFF),
						// otherwise it is added (ON).
						plugin.getTribeChat().remove(player.getName());
						player.sendMessage(ChatColor.GOLD + "[TribesNextDoor] " + ChatColor.DARK_GREEN + "Tribe chat:" + ChatColor.DARK_RED + " OFF");
					} else {
						
						plugin.getTribeChat().add(player.getName());
						player.sendMessage(ChatColor.GOLD + "[TribesNextDoor] " + ChatColor.DARK_GREEN + "Tribe chat:" + ChatColor.DARK_RED + " ON");
					}
				}
			} else {
				
				player.sendMessage(ChatColor.GOLD + "[TribesNextDoor] " + ChatColor.RED + "You are not in a tribe");
			}
			
			return true;
		}
		
		// A non-player sender gets false, which Bukkit treats as a failed command and answers with
		// the command's usage text.
		return false;
	}
}
