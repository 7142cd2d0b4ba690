/*
 * Teleports a tribe member to the online player named as the single argument, charging the
 * configured ttp cost first when the plugin uses a Vault economy. The sender must be a Player in a
 * tribe. Targets whose names are on the plugin's staff teleport list are refused before any money
 * is taken. The move itself is done by the sender's tribe through tribeTeleport.
 */
package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TribeTeleportCommand implements CommandExecutor {
	
	private TribesNextDoor plugin = TribesNextDoor.getInstance();
	private Config config = plugin.getTribeConfig();
	/**
	 * econ is read once, when this command object is built, and is kept for every later
	 * withdrawal.
	 */
	private Economy econ = TribesNextDoor.getEconomy();

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        
		//Check if sender is a player
    	if (sender instanceof Player) {
    		
    		Player player = (Player) sender;
    		
    		Resident resident = plugin.getBackend().getResident(player.getName());
    		
    		//Check if they are in a tribe
    		if (!resident.isInTribe()) {
    			
    			player.sendMessage(ChatColor.RED + "You are not in a tribe");
    			
    			return true;
    		}
    		
    		Tribe tribe = resident.getTribe();
    		
    		//Check if exactly one target name was given
            if (args.length == 1) {
            	
            	// The staff check runs first, so a refused target never costs the sender anything;
            	// each check looks the target up by args[0] through Bukkit.getPlayer.
            	if (Bukkit.getPlayer(args[0]) != null && plugin.getStaffTp().contains(Bukkit.getPlayer(args[0]).getName())) {
            		
            		// Staff who switched ttp off with /t tptoggle or /t tp off can't be reached.
            		player.sendMessage(ChatColor.RED + "That person can not be teleported to at the moment");
            		
            	} else if (Bukkit.getPlayer(args[0]) != null) {
            		
            		if (plugin.isUsingVaultEcon()){
            			// Money is withdrawn before teleporting, and the teleport happens only
            			// when Vault reports that the withdrawal succeeded; otherwise Vault's
            			// error text is shown and nobody moves.
            			EconomyResponse er = econ.withdrawPlayer(player.getName(), config.getTtpCost());
            			
            			if (er.transactionSuccess())
            			{
            				tribe.tribeTeleport(player, Bukkit.getPlayer(args[0]));      
            			}
            			else 
            			{
            				player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
            			}
            		} else {
            			tribe.tribeTeleport(player, Bukkit.getPlayer(args[0]));            
            		}	 
            	} else {
            		
            		player.sendMessage(ChatColor.RED + "That person is not online at the moment");
            	}
            	
            } else {
            	
        		player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
        		player.sendMessage(Message.prefix + ChatColor.RED + "Usage = /ttp <name>");
            }

    	} else {
    		
    		sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
    	}
		// Returns true on every path, so Bukkit never adds its own usage text; a wrong argument
		// count gets the explicit usage lines above.
		return true;
	}
}
