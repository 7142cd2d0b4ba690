/*
 * Loads player-facing chat texts from Messages.yml in the plugin data folder, fills in and saves
 * any missing keys, then publishes each text as a public static string with colour codes applied
 * and the configured prefix in front. The constructor does all the work in order: create the file
 * if absent, load it, register defaults, copy them into the loaded configuration, write the file
 * back, then resolve every static field. Until a Message is constructed the string fields stay
 * null, and each new construction reloads the file and overwrites them.
 */
package com.cyvania.tribesnextdoor.util;

import com.cyvania.tribesnextdoor.TribesNextDoor;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * In-game messages, loaded from a configurable file and prefixed with the
 * plugin's message prefix.
 */
public class Message {
    /**
     * Holds the configurable messages.
     */
    public static FileConfiguration messageFile = new YamlConfiguration();

    /**
     * Translated prefix, kept on its own and also prepended to every other message field; it is
     * resolved first because the later assignments read it.
     */
    public static String prefix;
    /**
     * Each of these fields holds the prefix plus the colour-translated text of one key in
     * Messages.yml; key names do not always match field names, so the mapping is in the
     * assignments at the end of the constructor.
     */
    public static String ENTER_TRIBE;
    public static String LEAVE_TRIBE;
    public static String ADD_MEMBER_TO_TRIBE;
    public static String REMOVE_MEMBER_FROM_TRIBE;
    public static String MAKE_TRIBE;
    public static String DELETE_TRIBE;
    public static String CHANGE_CHIEF;
    public static String PLAYER_LEFT_TRIBE;
    public static String CHIEF_LEAVE_DENIAL;
    public static String CLAIM_CHUNK_SUCCESS;
    public static String CLAIM_CHUNK_FAIL;
    public static String CLAIM_CHUNK_ALREADY_CLAIMED;
    public static String CLAIM_CHUNK_NOT_CONNECTED;
    public static String CLAIM_CHUNK_TOO_MANY_CLAIMED;
    public static String CLAIM_EXTRA_SUCCESS;
    public static String UNCLAIM_CHUNK_SUCCESS;
    public static String UNCLAIM_CHUNK_NOT_OWNER;
    public static String UNCLAIM_CHUNK_NOT_CLAIMED;
    public static String TELEPORT_TO_TRIBE_SPAWN;
    public static String SET_SPAWN_SUCCESS;
    public static String DONT_OWN_CHUNK;
    public static String MADE_TOWN_ELDER;
    public static String REMOVE_ELDER;
    public static String NO_PERMISSION;
    public static String MUST_BE_CHIEF;
    public static String MUST_BE_ELDER;
    public static String MUST_BE_ELDER_OR_CHIEF;
    public static String NOT_IN_A_TRIBE;
    public static String NOT_IN_A_CIV;
    public static String NOT_MAIN_TRIBE;
    public static String NOT_CIV_LEADER;
    public static String ALREADY_IN_CIV;
    public static String ALREADY_INVITED_TO_CIV;
    public static String NO_SUCH_TRIBE;
    public static String INVITATION_SENT;
    public static String CMD_AVAILABLE_ONLY_INGAME;
    public static String CIVILISATION_ALREADY_EXISTS;
    public static String TRIBE_TP_SENDER;
    public static String TRIBE_TP_TO;
    /**
     * Unlike the others, not read from Messages.yml; it is built from the prefix and a fixed red
     * text.
     */
    public static String INCORRECT_COMMAND_USAGE;
    public static String TRIBE_MESSAGE_TOO_LONG;

    /**
     * Construct a message object, loading Messages.yml from the data folder
     * and writing any missing defaults back to it.
     */
    public Message() {
        // The file sits directly in the plugin data folder; if that folder does not exist,
        // createNewFile throws and the error is only printed, so loading continues without a file.
        File msg = new File(TribesNextDoor.getInstance().getDataFolder(), "Messages.yml");
        // Existing files are left alone, so texts a server owner has edited survive restarts.
        if (!msg.exists()) {
            try {
                msg.createNewFile();
            } catch (IOException e) {
                // Failure is printed rather than rethrown, so the constructor still finishes and
                // the defaults below still supply the texts.
                e.printStackTrace();
            }
        }

        // Replaces the static configuration object with the parsed file contents; values already
        // in the file are kept and take precedence over the defaults added next.
        messageFile = YamlConfiguration.loadConfiguration(msg);

        // Defaults start from here
        messageFile.addDefault("Message_prefix", "&6[TribesNextDoor] &f");
        // Texts use '&' colour codes that are translated later. This one and Leave_tribe end in a
        // white code and a space, so text appended to the resolved field follows in white after a
        // gap.
        messageFile.addDefault("Enter_tribe", "&bEntering &f");
        messageFile.addDefault("Leave_tribe", "&bLeaving &f");
        // Placeholders such as %n, %t and %c are stored and published as literal text; this class
        // never substitutes them.
        messageFile.addDefault("Add_member_to_tribe", "&f%n &bhas been added to the tribe");
        // Key names differ from field names in places: this key feeds REMOVE_MEMBER_FROM_TRIBE,
        // and Add_tribe_elder below feeds MADE_TOWN_ELDER.
        messageFile.addDefault("Kick_member_from_tribe", "&f%n &bhas been removed from the tribe");
        messageFile.addDefault("Make_tribe", "&bThe tribe &f%t &bwith the chief &f%c &bhas been made");
        messageFile.addDefault("Delete_tribe", "&bThe tribe &f%t &bhas fallen into ruin");
        messageFile.addDefault("Change_chief", "&bThe new chief of the tribe is &f%c");
        messageFile.addDefault("Player_leave_tribe", "&f%n &bhas left the tribe");
        messageFile.addDefault("Chief_leave_denial", "&cYou must pass ownership onto someone else before leaving, or delete the tribe");
        messageFile.addDefault("Claim_chunk_success", "&bChunk claimed");
        messageFile.addDefault("Claim_chunk_fail", "&cChunk claim failed");
        messageFile.addDefault("Claim_chunk_already_claimed", "&cThat chunk has already been claimed");
        messageFile.addDefault("Claim_chunk_not_connect", "&cThat chunk is not connected to your tribe");
        messageFile.addDefault("Claim_chunk_limit_reached", "&cYou have reached the claim limits");
        messageFile.addDefault("Claim_extra_success", "&bExtra claim successful");
        messageFile.addDefault("Unclaim_chunk_success", "&bChunk unclaimed");
        messageFile.addDefault("Unclaim_chunk_not_owner", "&cYou are not the owner of this chunk");
        messageFile.addDefault("Unclaim_chunk_not_claimed", "&cThat chunk was not claimed in the first place");
        messageFile.addDefault("Teleport_to_tribe_spawn", "&bTeleported to tribe spawn");
        messageFile.addDefault("Set_spawn", "&bTribe spawn set");
        messageFile.addDefault("Dont_own_chunk", "&cYou do not own that chunk");
        messageFile.addDefault("Add_tribe_elder", "&f%n &bhas been raised to tribe elder");
        messageFile.addDefault("Remove_tribe_elder", "&f%n &bis no longer a tribe elder");
        messageFile.addDefault("No_permissions_for_command", "&cYou do not have permission for this command");
        messageFile.addDefault("Must_be_chief", "&cYou must be chief to do that");
        messageFile.addDefault("Must_be_elder", "&cYou must be an elder to do that");
        messageFile.addDefault("Must_be_elder_or_chief", "&cYou must be an elder or tribe chief to do that");
        messageFile.addDefault("Not_in_tribe", "&cYou are not in a tribe");
        messageFile.addDefault("Not_in_a_civ", "&cYour tribe is not in a civilisation");
        messageFile.addDefault("Not_main_tribe_in_civ", "&cYour tribe is not the main tribe of the civilisation");
        messageFile.addDefault("Not_civ_leader", "&cYou are not the leader of the civilisation");
        messageFile.addDefault("Already_in_a_civ", "&cThat tribe is already in a civilisation");
        messageFile.addDefault("Already_invited_to_a_civ", "&cThat tribe has already been invited to your civilisation");
        messageFile.addDefault("No_such_tribe", "&cThere is no tribe with that name");
        messageFile.addDefault("Invitation_sent", "&bInvitation sent");
        messageFile.addDefault("Command_only_available_ingame", "&cThis command is only available in-game");
        // The limit of 51 appears only in the text; nothing in this class checks message length.
        messageFile.addDefault("Tribe_message_too_long", "&cThat message is too long, it must be under 51 characters");
        messageFile.addDefault("Civilisation_already_exists", "&cA civilisation already exists with that name");
        messageFile.addDefault("Tribe_tp_sender", "&bYou have teleported to &f%n");
        messageFile.addDefault("Tribe_tp_to", "&f%n &bhas teleported to you");
        // End of defaults

        messageFile.options().copyDefaults(true);
        try {
            // Saving rewrites the whole file, so the full key list is visible and editable on disk
            // after the first start.
            messageFile.save(msg);
        } catch (IOException e) {
            // A failed save is only printed; the fields are still resolved from the in-memory
            // configuration and its defaults.
            e.printStackTrace();
        }

        // translateAlternateColorCodes turns '&' followed by a valid colour code character into
        // the section-sign form, so the default &6[TribesNextDoor] &f becomes §6[TribesNextDoor]
        // §f.
        prefix = ChatColor.translateAlternateColorCodes('&', messageFile.getString("Message_prefix"));
        // With the defaults ENTER_TRIBE becomes §6[TribesNextDoor] §f§bEntering §f, where the
        // later §b overrides the white left at the end of the prefix.
        ENTER_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Enter_tribe"));
        LEAVE_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Leave_tribe"));
        ADD_MEMBER_TO_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Add_member_to_tribe"));
        REMOVE_MEMBER_FROM_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Kick_member_from_tribe"));
        MAKE_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Make_tribe"));
        DELETE_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Delete_tribe"));
        CHANGE_CHIEF = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Change_chief"));
        PLAYER_LEFT_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Player_leave_tribe"));
        CHIEF_LEAVE_DENIAL = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Chief_leave_denial"));
        CLAIM_CHUNK_SUCCESS = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_chunk_success"));
        CLAIM_CHUNK_FAIL = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_chunk_fail"));
        CLAIM_CHUNK_ALREADY_CLAIMED = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_chunk_already_claimed"));
        CLAIM_CHUNK_NOT_CONNECTED = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_chunk_not_connect"));
        CLAIM_CHUNK_TOO_MANY_CLAIMED = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_chunk_limit_reached"));
        CLAIM_EXTRA_SUCCESS = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Claim_extra_success"));
        UNCLAIM_CHUNK_SUCCESS = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Unclaim_chunk_success"));
        UNCLAIM_CHUNK_NOT_OWNER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Unclaim_chunk_not_owner"));
        UNCLAIM_CHUNK_NOT_CLAIMED = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Unclaim_chunk_not_claimed"));
        TELEPORT_TO_TRIBE_SPAWN = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Teleport_to_tribe_spawn"));
        SET_SPAWN_SUCCESS = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Set_spawn"));
        DONT_OWN_CHUNK = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Dont_own_chunk"));
        MADE_TOWN_ELDER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Add_tribe_elder"));
        REMOVE_ELDER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Remove_tribe_elder"));
        NO_PERMISSION = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("No_permissions_for_command"));
        MUST_BE_CHIEF = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Must_be_chief"));
        MUST_BE_ELDER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Must_be_elder"));
        MUST_BE_ELDER_OR_CHIEF = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Must_be_elder_or_chief"));
        NOT_IN_A_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Not_in_tribe"));
        NOT_IN_A_CIV = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Not_in_a_civ"));
        NOT_MAIN_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Not_main_tribe_in_civ"));
        NOT_CIV_LEADER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Not_civ_leader"));
        ALREADY_IN_CIV = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Already_in_a_civ"));
        ALREADY_INVITED_TO_CIV = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Already_invited_to_a_civ"));
        NO_SUCH_TRIBE = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("No_such_tribe"));
        INVITATION_SENT = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Invitation_sent"));
        CMD_AVAILABLE_ONLY_INGAME = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Command_only_available_ingame"));
        TRIBE_MESSAGE_TOO_LONG = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Tribe_message_too_long"));
        CIVILISATION_ALREADY_EXISTS = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Civilisation_already_exists"));
        TRIBE_TP_SENDER = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Tribe_tp_sender"));
        // Every assignment reads only messageFile and prefix, so their order among themselves does
        // not matter; only prefix must be resolved first.
        TRIBE_TP_TO = prefix + ChatColor.translateAlternateColorCodes('&', messageFile.getString("Tribe_tp_to"));
        // Because this text is hard-coded, it cannot be changed through Messages.yml and is always
        // red after the prefix.
        INCORRECT_COMMAND_USAGE = prefix + ChatColor.RED + "Incorrect usage";
    }
}
