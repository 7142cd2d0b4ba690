package com.cyvania.tribesnextdoor.commands;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.CivilisationAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.tribe.Civilisation;
import com.cyvania.tribesnextdoor.tribe.Resident;
import com.cyvania.tribesnextdoor.tribe.Tribe;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Executor for the civ command. The player-only handlers run their checks in a fixed order (tribe,
 * civilisation, role, arguments) and report only the first check that fails.
 */
public class CivilisationCommand implements CommandExecutor {

    private TribesNextDoor plugin = TribesNextDoor.getInstance();
    /**
     * Read once when this executor is built, so the plugin's config must already be loaded by
     * then.
     */
    private Config config = plugin.getTribeConfig();

    //Dispatches each subcommand to its handler; a civilisation's name shows its info
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // Subcommand words are compared ignoring case, but civilisation names must match a map key
        // exactly. A civilisation named like a subcommand, e.g. "list", is caught by the
        // subcommand test first. No arguments at all shows the sender's own civilisation.
        if (args.length == 0) {
            handleCivInfoCommand(sender, label, cmd, args);
        }
        else if (args[0].equalsIgnoreCase("new")) {
            handleNewCivilisationCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("delete")) {
            handleDeleteCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("add")) {
            handleAddCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("accept")) {
            handleAcceptCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("decline")) {
            handleDeclineCommand(sender, cmd, label, args);
        }
        else if (args[0].equalsIgnoreCase("list")) {
            handleListCommand(sender, cmd, label, args);
        }
        else if (plugin.getCivilisations().containsKey(args[0])) {
            handleOtherCivInfo(sender, cmd, label, args);
        }
        else {
            sender.sendMessage(Message.prefix + ChatColor.RED + "Invalid subcommand");
        }

        // Always true, so Bukkit never prints the usage text from the plugin description. Each
        // handler sends its own usage line instead.
        return true;
    }

    /**
     * Takes the new name from args[1]; without it the usage is shown. The name must not
     * already be a key in the map; the test is case-sensitive, so "Alba" and "alba" can both
     * exist.
     */
    private void handleNewCivilisationCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            //Check if resident is in a tribe
            Resident resident = plugin.getBackend().getResident(player.getName());
            if (resident.isInTribe()) {
                //It is a resident, so check they are the chief of their tribe
                Tribe tribe = resident.getTribe();
                if (resident.isChief()) {
                    //Check if tribe is in a civilisation already
                    if (!tribe.isInCivilisation()) {
                        if (args.length < 2) {
                            player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
                            player.sendMessage(Message.prefix + ChatColor.RED + "Correct usage: /civ new <name>");
                        }
                        //Check name isn't already in use
                        else if (!plugin.getCivilisations().containsKey(args[1])) {
                            //Check whether the plugin is using vault's economy
                            if (plugin.isUsingVaultEcon()) {
                                //Withdraw the amount from the player's account
                                //Create civilisation if resident has the money
                                EconomyResponse er = TribesNextDoor.getEconomy().withdrawPlayer(player.getName(), this.config.getNewCivCost());
                                // The money is withdrawn before the civilisation is created. On a
                                // failed withdrawal nothing is created and Vault's error text is
                                // shown. Without Vault, creation below is free.
                                if (er.transactionSuccess()) {
                                    //Create civilisation
                                    Civilisation civ = new Civilisation(
                                            args[1],
                                            tribe);
                                    //Add civilisation to the map of civilisations
                                    plugin.getCivilisations().put(
                                            civ.getName(),
                                            civ);
                                } else {
                                    player.sendMessage(Message.prefix + ChatColor.RED + er.errorMessage);
                                }
                            } else {
                                //Create the civilisation
                                Civilisation civ = new Civilisation(
                                        args[1],
                                        tribe);
                                //Add civilisation to the map of civilisations
                                plugin.getCivilisations().put(
                                        civ.getName(),
                                        civ);
                            }
                        } else {
                            player.sendMessage(Message.CIVILISATION_ALREADY_EXISTS);
                        }
                    } else {
                        player.sendMessage(Message.ALREADY_IN_CIV);
                    }
                } else {
                    player.sendMessage(Message.MUST_BE_CHIEF);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }

        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }
    }

    /**
     * Shows the sender's own civilisation. Other civilisations are looked up by name in
     * handleOtherCivInfo.
     */
    private void handleCivInfoCommand(CommandSender sender, String label, Command cmd, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;
            Resident resident = plugin.getBackend().getResident(player.getName());

            if (resident.isInTribe()) {
                Tribe tribe = resident.getTribe();
                if (tribe.isInCivilisation()) {
                    Civilisation civ = tribe.getCivilisation();
                    player.sendMessage(ChatColor.GOLD + "========== Civ info for: " + ChatColor.RED + civ.getName() + ChatColor.GOLD + " ==========");
                    player.sendMessage(ChatColor.GOLD + "Leader: " + ChatColor.AQUA + civ.getMainTribe().getChief());
                    player.sendMessage(ChatColor.GOLD + "Head tribe: " + ChatColor.AQUA + civ.getMainTribe().getName());
                    // Concatenated, so the tribes appear in whatever form getOtherTribes gives
                    // when turned into a string.
                    player.sendMessage(ChatColor.GOLD + "Other tribes: " + ChatColor.AQUA + civ.getOtherTribes());
                } else {
                    player.sendMessage(Message.NOT_IN_A_CIV);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }

        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }
    }

    /**
     * Only records an invite. The tribe joins when its chief runs accept.
     */
    private void handleAddCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            //Check if player is in a tribe
            Resident resident = plugin.getBackend().getResident(player.getName());
            if (resident.isInTribe()) {
                //Check player is in a civilisation
                Tribe tribe = resident.getTribe();
                if (tribe.isInCivilisation()) {
                    //Check tribe is main one
                    Civilisation civ = tribe.getCivilisation();
                    // The main tribe is matched by name, and then the sender must be its chief,
                    // matched by exact player name.
                    if (civ.getMainTribe().getName().equals(tribe.getName())) {
                        //Check player is chief of the main tribe
                        if (civ.getMainTribe().getChief().equals(player.getName())) {
                            //Check arg length
                            if (args.length == 2) {
                                //Check tribe exists
                                if (TribeAPI.isTribe(args[1])) {
                                    //Grab tribe
                                    Tribe toAdd = TribeAPI.getTribe(args[1]);
                                    //Check tribe isn't in a civ
                                    if (!toAdd.isInCivilisation()) {
                                        //Check tribe has not already been invited
                                        if (!toAdd.hasCivInvite(civ)) {
                                            //Invite tribe
                                            toAdd.addCivInvite(civ);
                                            // Confirmed to the sender whether or not the invited
                                            // chief is online.
                                            player.sendMessage(Message.INVITATION_SENT);
                                            //Check chief is online
                                            if (Bukkit.getServer().getPlayerExact(toAdd.getChief()) != null) {
                                                //Send chief the invite
                                                Player toAddChief = Bukkit.getServer().getPlayerExact(toAdd.getChief());
                                                // getPlayerExact needs the full, exact name. An
                                                // offline chief gets no message here, but the invite
                                                // stays stored on the tribe.
                                                toAddChief.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has been invited to join the civilisation: " + civ.getName());
                                            }
                                        } else {
                                            player.sendMessage(Message.ALREADY_INVITED_TO_CIV);
                                        }
                                    } else {
                                        player.sendMessage(Message.ALREADY_IN_CIV);
                                    }
                                } else {
                                    player.sendMessage(Message.NO_SUCH_TRIBE);
                                }
                            } else {
                                player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
                                player.sendMessage(Message.prefix + ChatColor.RED + "Correct usage: /civ add <tribe>");
                            }
                        } else {
                            player.sendMessage(Message.NOT_CIV_LEADER);
                        }
                    } else {
                        player.sendMessage(Message.NOT_MAIN_TRIBE);
                    }
                } else {
                    player.sendMessage(Message.NOT_IN_A_CIV);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }

        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }
    }

    /**
     * With one argument this needs exactly one pending invite. With two, the name must match an
     * invited civilisation exactly, case included.
     */
    private void handleAcceptCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            //Check if resident is in a tribe
            Resident resident = plugin.getBackend().getResident(player.getName());
            if (resident.isInTribe()) {
                //Get tribe
                Tribe tribe = resident.getTribe();
                //Check tribe isn't in a civ already
                if (!tribe.isInCivilisation()) {
                    //Check is chief
                    if (tribe.getChief().equals(player.getName())) {
                        //If no civ name given - accept the only invite
                        if (args.length == 1) {
                            //Check there is exactly one invite
                            if (tribe.getCivInvites().size() == 1) {
                                //Accept invite
                                Civilisation civ = tribe.getCivInvites().get(0);
                                civ.addTribe(tribe);
                                player.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has been added to the civilisation " + civ.getName());
                            } else {
                                player.sendMessage(Message.prefix + ChatColor.RED + "You either have no invites at the moment or you have more than one");
                            }
                        } else if (args.length == 2) {
                            //Loop through list of invites
                            for (Civilisation civ : tribe.getCivInvites()) {
                                //Check if arg 1 == name of civ in list
                                if (civ.getName().equals(args[1])) {
                                    //Add tribe to civ
                                    civ.addTribe(tribe);
                                    player.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has been added to the civilisation " + civ.getName());
                                    // Stops at the first match, so the "not invited" message after
                                    // the loop is only sent when no invite matched.
                                    return;
                                }
                            }
                            //if we've gone through the loop, tribe isn't invited to that civ
                            player.sendMessage(Message.prefix + ChatColor.RED + "You have not been invited to a civilisation called '" + args[1] + "'");
                        } else {
                            player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
                            player.sendMessage(Message.prefix + ChatColor.RED + "Correct usage: /civ accept [civName]");
                        }
                    } else {
                        player.sendMessage(Message.MUST_BE_CHIEF);
                    }
                } else {
                    player.sendMessage(Message.ALREADY_IN_CIV);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }
        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }

    }

    /**
     * The chief declines an invite: with one argument the only pending one, with two the one named
     * exactly, case included.
     */
    private void handleDeclineCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            //Check if resident is in a tribe
            Resident resident = plugin.getBackend().getResident(player.getName());
            if (resident.isInTribe()) {
                Tribe tribe = resident.getTribe();
                //Check is chief
                if (tribe.getChief().equals(player.getName())) {
                    //If no civ name given - decline the only invite
                    if (args.length == 1) {
                        if (tribe.getCivInvites().size() == 1) {
                            Civilisation civ = tribe.getCivInvites().remove(0);
                            player.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has declined the invitation to the civilisation " + civ.getName());
                        } else {
                            player.sendMessage(Message.prefix + ChatColor.RED + "You either have no invites at the moment or you have more than one");
                        }
                    } else if (args.length == 2) {
                        for (Civilisation civ : tribe.getCivInvites()) {
                            if (civ.getName().equals(args[1])) {
                                tribe.getCivInvites().remove(civ);
                                player.sendMessage(Message.prefix + ChatColor.AQUA + "Your tribe has declined the invitation to the civilisation " + civ.getName());
                                return;
                            }
                        }
                        player.sendMessage(Message.prefix + ChatColor.RED + "You have not been invited to a civilisation called '" + args[1] + "'");
                    } else {
                        player.sendMessage(Message.INCORRECT_COMMAND_USAGE);
                        player.sendMessage(Message.prefix + ChatColor.RED + "Correct usage: /civ decline [civName]");
                    }
                } else {
                    player.sendMessage(Message.MUST_BE_CHIEF);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }
        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }
    }
    
    private void handleListCommand(CommandSender sender, Command cmd, String label, String[] args) {
        StringBuilder sb = new StringBuilder();
        // The line starts with a space, so an empty map leaves length 1. That is why the check
        // below compares against 1.
        sb.append(' ');
        //Loop through civs and add to message string
        for (Civilisation civ : plugin.getCivilisations().values()) {                 
            // Each civilisation adds its name and tribe count plus a comma and space. For example
            // "Alba" with 3 tribes adds "Alba [3], " with colour codes between the parts, so the
            // last entry also ends in a comma.
            sb.append(ChatColor.GOLD + civ.getName()+ ChatColor.AQUA + " ["+ ChatColor.WHITE + civ.getTribes().size()+ ChatColor.AQUA + "]" + ChatColor.WHITE + ",");
            sb.append(' ');
        }
        //Only send the list if there are civilisations listed (beyond the leading space)
        if (sb.length() > 1){
            sender.sendMessage(ChatColor.GOLD + "|==========Tribe List=========|");
            sender.sendMessage(sb.toString());
        } else {
            sender.sendMessage(Message.prefix + ChatColor.RED + "There are no civilisations at the moment");
        }
    }

    /**
     * Only the chief of the main tribe can delete the civilisation. Its tribes leave it.
     */
    private void handleDeleteCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            //Check if player is in a tribe
            Resident resident = plugin.getBackend().getResident(player.getName());
            if (resident.isInTribe()) {
                //Check player is in a civilisation
                Tribe tribe = resident.getTribe();
                if (tribe.isInCivilisation()) {
                    //Check tribe is main one
                    Civilisation civ = tribe.getCivilisation();
                    if (tribe.isMainCivTribe()) {
                        //Check player is chief of the main tribe
                        if (civ.getMainTribe().getChief().equals(player.getName())) {
                            civ.delete();
                            player.sendMessage(Message.prefix + ChatColor.AQUA + "The civilisation " + civ.getName() + " has been deleted");
                        } else {
                            player.sendMessage(Message.NOT_CIV_LEADER);
                        }
                    } else {
                        player.sendMessage(Message.NOT_MAIN_TRIBE);
                    }
                } else {
                    player.sendMessage(Message.NOT_IN_A_CIV);
                }
            } else {
                player.sendMessage(Message.NOT_IN_A_TRIBE);
            }

        } else {
            sender.sendMessage(Message.CMD_AVAILABLE_ONLY_INGAME);
        }
    }

    /**
     * Expects the civilisation name itself as the only argument, with no subcommand word. There is
     * no player check, so the console can use it too.
     */
    private void handleOtherCivInfo(CommandSender sender, Command cmd, String label, String[] args) {
                if (args.length == 1) {
            //Check civ  exists
            if (CivilisationAPI.isCivilisation(args[0])) {
                //Get civ  instance
                Civilisation civ = CivilisationAPI.getCivilisation(args[0]);
                //Send message to player
                sender.sendMessage(ChatColor.GOLD + "========== Civ info for: " + ChatColor.RED + civ.getName() + ChatColor.GOLD + " ==========");
                sender.sendMessage(ChatColor.GOLD + "Leader: " + ChatColor.AQUA + civ.getMainTribe().getChief());
                sender.sendMessage(ChatColor.GOLD + "Head tribe: " + ChatColor.AQUA + civ.getMainTribe().getName());
                sender.sendMessage(ChatColor.GOLD + "Other tribes: " + ChatColor.AQUA + civ.getOtherTribes());
            } else {
                //Send player error
                sender.sendMessage(Message.prefix + ChatColor.RED + "There is no civilisation with that name");
                // The name is matched exactly, so "alba" does not find "Alba".
                sender.sendMessage(Message.prefix + ChatColor.RED + "Note: names are case sensitive");
            }
        } else {
            sender.sendMessage(Message.INCORRECT_COMMAND_USAGE);
            //Correct usage message
            sender.sendMessage(Message.prefix + ChatColor.RED + "Correct usage: /civ <name>");
        }
    }
}
