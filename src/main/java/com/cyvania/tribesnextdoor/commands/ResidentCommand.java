package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ResidentAPI;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.util.Message;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shows a resident's name, tribe and role to a player. The console is refused.
 */
public class ResidentCommand implements CommandExecutor {

    TribesNextDoor plugin = TribesNextDoor.getInstance();

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        //Check is a player
        if (sender instanceof Player) {
            Player player = (Player) sender;
            //If there are no arguments - it is asking for info of self
            if (args.length == 0) {
                sendInfo(player, player.getName());
                //If there is an argument - it is asking for another persons info
            } else if (args.length == 1) {
                sendInfo(player, args[0]);
            } else {
                player.sendMessage(Message.prefix + ChatColor.RED + "Incorrect argument length, correct usage is: /resident [name] - the name is optional");
            }
        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }

        // Always true, so Bukkit's own usage text never appears. Wrong argument counts get the
        // message above instead.
        return true;
    }

    /**
     * The name goes straight to ResidentAPI.getResident. No existence check is made here before
     * the fields are read.
     */
    public void sendInfo(Player sendTo, String infoFor) {
        Resident resident = ResidentAPI.getResident(infoFor);
        //Send information about the resident for the given player or the executor of the command
        sendTo.sendMessage(ChatColor.GOLD + "Resident info for: " + ChatColor.WHITE + resident.getName());
        // getTribe is only called when ResidentAPI.isInTribe is true. Residents without a tribe
        // show "None".
        sendTo.sendMessage(ChatColor.GOLD + "Tribe: " + ChatColor.WHITE + (ResidentAPI.isInTribe(resident) ? resident.getTribe().getName() : "None"));
        sendTo.sendMessage(ChatColor.GOLD + "Role: " + ChatColor.WHITE + resident.getRole());
    }
}
