/*
 * Sends one chat line to a civilisation for a player whose tribe belongs to one. It joins all
 * arguments into the message, sends it through the civilisation and writes it to the verbose log.
 * A player with no tribe, no civilisation or no message gets an error. A console sender gets false
 * back.
 */
package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;

import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Sends one message to every member of the sender's civilisation, all its tribes included.
 */
public class CivilisationChatCommand implements CommandExecutor {

	public TribesNextDoor plugin = TribesNextDoor.getInstance();
	public Config config = plugin.getTribeConfig();

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (sender instanceof Player) {

			Player player = (Player) sender;

			Resident resident = plugin.getBackend().getResident(player.getName());

			// The tribe is checked first because isInCivilisation and getCivilisation are then
			// called on it.
			if (resident.getTribe() == null) {

				player.sendMessage(Message.NOT_IN_A_TRIBE);
			} else if (!resident.getTribe().isInCivilisation()) {

				player.sendMessage(Message.NOT_IN_A_CIV);
			} else if (args.length > 0) {

				Civilisation civ = resident.getTribe().getCivilisation();

				StringBuilder sb = new StringBuilder();

				for (String arg : args) {

					sb.append(arg);
					// Each argument is followed by a space, so "/cc hello Alba" sends "hello Alba
					// " with a trailing space.
					sb.append(' ');
				}

				String msg = sb.toString();

				civ.sendCivilisationChat(player.getName(), msg);
				config.verboseLogging(Level.INFO, "{" + civ.getName() + "} " + player.getName() + ": " + msg);
			} else {

				player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
				player.sendMessage(Message.prefix + ChatColor.RED + "Usage = /cc <message>");
			}

			// Every player path returns true, usage errors included, since the usage text has
			// already been sent here.
			return true;
		}

		// As with /tc, false lets the server show the command's usage to a non-player sender.
		return false;
	}
}
