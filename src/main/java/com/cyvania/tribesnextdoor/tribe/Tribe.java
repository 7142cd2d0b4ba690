package com.cyvania.tribesnextdoor.tribe;

import com.cyvania.tribesnextdoor.TribesNextDoor;
import com.cyvania.tribesnextdoor.api.ChunkAPI;
import com.cyvania.tribesnextdoor.api.TribeAPI;
import com.cyvania.tribesnextdoor.data.Backend;
import com.cyvania.tribesnextdoor.data.MySQLBackend;
import com.cyvania.tribesnextdoor.util.Config;
import com.cyvania.tribesnextdoor.util.Message;
import com.cyvania.tribesnextdoor.util.TribeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Tribe {

    private Backend backend;
    private int bonusChunks;
    private String chief;
    private List<String> chunks;
    private Config config;
    private List<Resident> elders;
    private List<String> extraChunks;
    private String joinMsg;
    private String maker;
    private String name;
    private boolean open;
    private TribesNextDoor plugin = TribesNextDoor.getInstance();
    private List<Resident> residents;
    private TribeSpawn spawn;
    private TribeUtil util;
    private World world;
    private Civilisation civilisation;
    private List<Civilisation> civInvites;

    /**
     * Instantiate a tribe ready to be loaded
     *
     * @param name The tribe name to load
     */
    public Tribe(String name) {
        // The backend must be set before tribeInit, which receives this partly built tribe.
        this.backend = plugin.getBackend();
        this.util = plugin.getUtil();
        this.config = plugin.getTribeConfig();
        this.name = name;
        this.civInvites = new ArrayList<Civilisation>();
        backend.tribeInit(this);
    }

    /**
     * Create a new tribe
     *
     * @param name The name of the tribe
     * @param maker The player creating the tribe
     */
    public Tribe(String name, String chiefName, String maker) {
        this.util = plugin.getUtil();
        this.config = plugin.getTribeConfig();
        this.name = name;
        this.chief = chiefName;
        this.maker = maker;
        // maker must be the name of an online player. That player's current location sets both the
        // spawn and the world.
        this.spawn = new TribeSpawn(Bukkit.getServer().getPlayer(maker).getLocation());
        this.residents = new ArrayList<Resident>();
        this.elders = new ArrayList<Resident>();
        this.chunks = new ArrayList<String>();
        this.world = Bukkit.getServer().getPlayer(maker).getLocation().getWorld();
        this.extraChunks = new ArrayList<String>();
        this.bonusChunks = 0;
        this.joinMsg = "Set tribe message with /t set msg <message>";
        this.backend = plugin.getBackend();
        this.open = false;
        this.civilisation = null;
        this.civInvites = new ArrayList<Civilisation>();
        // makeTribe runs last because it reads residents, util, backend, name and chief set above.
        makeTribe();
    }

    /**
     * Adds someone to the tribe's elder list
     *
     * @param player the Player to send messages to
     * @param name the Name of the player to be elder
     */
    public void addElder(Player player, String name) {
        Resident elderToBe = backend.getResident(name);
        if (this.residents.contains(elderToBe)) {
            if (!this.elders.contains(elderToBe)) {
                // The chief cannot also be an elder.
                if (!this.getChief().equals(elderToBe.getName())) {
                    this.elders.add(elderToBe);
                    backend.addElder(this, name);
                    elderToBe.setRole("Elder");
                    for (Resident people : this.residents) {
                        people.sendMessage(Message.prefix + ChatColor.WHITE + elderToBe.getName() + ChatColor.AQUA
                                + " is now elder");
                    }
                } else {
                    player.sendMessage(Message.prefix + ChatColor.RED + "The chief can not be an elder");
                }
            } else {
                player.sendMessage(Message.prefix + ChatColor.RED + "That person is already an elder");
            }
        } else {
            player.sendMessage(Message.prefix + ChatColor.RED + "'" + name + "' is not in the tribe");
        }
    }

    public void addElder(String name) {
        if (this.getResidentNames().contains(name)) {
            if (!this.getChief().equals(name)) {
                Resident elder = plugin.getBackend().getResident(name);
                if (!this.elders.contains(elder)) {
                    elders.add(elder);
                    backend.addElder(this, name);
                    plugin.getBackend().getResident(name).setRole("Elder");
                }
            }
        }
    }

    /**
     * Adds someone to the tribe, with a check
     *
     * @param name The name of the person to add to the tribe
     * @param sender the CommandSender to send messages to
     */
    public void addToTribe(String name, CommandSender sender) {
        Resident resident = plugin.getBackend().getResident(name);
        // A player already in any tribe is refused, and the sender is told which tribe that is.
        if (!resident.isInTribe()) {
            this.residents.add(resident);
            resident.setTribe(this);
            resident.setRole("Resident");
            backend.addMember(this, name);

            // The new member is added before this loop, so they receive the notice too.
            for (Resident people : this.getResidents()) {
                people.sendMessage(Message.prefix + ChatColor.WHITE + name + ChatColor.AQUA + " has been added to the tribe");
            }
        } else {
            sender.sendMessage(Message.prefix + ChatColor.RED + "That person is already in the tribe "
                    + resident.getTribe().getName());
        }

    }

    /**
     * Returns whether or not someone can claim or not
     *
     * @param chunk The chunk to be claimed
     * @param player the Player to send messages to
     * @return boolean Whether or not someone can claim or not
     */
    public boolean canClaim(Chunk chunk, Player player) {
        int x;
        int z;
        int xx;
        int zz;
        if (ChunkAPI.getOwnerName(chunk).equals("None")) {
            for (String ownedChunk : this.getChunks()) {
                x = player.getLocation().getChunk().getX();
                z = player.getLocation().getChunk().getZ();
                xx = Integer.parseInt(ownedChunk.split(",")[0]);
                zz = Integer.parseInt(ownedChunk.split(",")[1]);
                // Chunk keys are "x,z" strings. A chunk counts as connected when its x and z are
                // each within one of the x and z of some owned chunk.
                if (x + 1 == xx || x - 1 == xx || x == xx) {
                    if (z + 1 == zz || z - 1 == zz || z == zz) {
                        // The claim allowance is six chunks per resident plus bonusChunks. For
                        // example, 3 residents and 2 bonus chunks allow 3 * 6 + 2 = 20 chunks.
                        if (this.getChunks().size() < this.getResidents().size() * 6 + this.getBonusChunks()) {
                            return true;
                        } else {
                            // When the normal allowance is used up, an adjacent chunk can still be
                            // claimed through the paid extra-claim path.
                            return this.canTryExtraClaim(chunk, player);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Helper method to test whether or not an extra claim can be done
     *
     * @param chunk The Chunk to be extra claimed
     * @param player The Player whose items are checked
     */
    private boolean canTryExtraClaim(Chunk chunk, Player player) {
        // A size above 9 means 10 extras are already held, which is the cap.
        if (this.getExtraChunks().size() > 9) {
            return false;
        } else {
            if (plugin.getClaimed().containsKey(this.util.writeChunk(chunk))) {
                return false;
            }
            // This only checks that the player holds the gold blocks. They are taken in
            // tryExtraClaim.
            if (!this.util.checkItem(player, Material.GOLD_BLOCK, this.getExtraClaimCost())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Sets the chief of the tribe
     *
     * @param newChief The name of the new chief
     */
    public void changeChief(String newChief) {
        // The old chief's role is changed before chief is overwritten, because chief is the name
        // used to look the resident up.
        plugin.getBackend().getResident(chief).setRole("Elder");
        // The backend is called while chief still names the old chief, whom it demotes.
        backend.changeChief(this, newChief);
        Resident oldChief = plugin.getBackend().getResident(chief);
        this.chief = newChief;
        plugin.getBackend().getResident(chief).setRole("Chief");
        // The old chief joins the elders, and the new one leaves them.
        this.elders.remove(plugin.getBackend().getResident(chief));
        this.elders.add(oldChief);
        backend.addElder(this, oldChief.getName());
        for (Resident people : this.residents) {
            people.sendMessage(Message.prefix + ChatColor.WHITE + newChief + ChatColor.AQUA + " is now chief");
        }
    }

    /**
     * Makes sure that if residents are removed from tribe, claims aren't left
     * over
     */
    public void checkClaimAmount() {
        if (this.getChunks().size() > this.getResidents().size() * 6 + this.getBonusChunks()) {
            // shouldHave is the same allowance as in canClaim. For example, 2 residents and 1
            // bonus chunk give 13.
            // Chunks past the allowance are released from the end, except extra chunks.
            int shouldHave = this.getResidents().size() * 6 + this.getBonusChunks();
            for (int i = this.getChunks().size() - 1; i >= shouldHave; i--) {
                String chunk = this.getChunks().get(i);
                if (!this.getExtraChunks().contains(chunk)) {
                    this.getChunks().remove(i);
                    plugin.getClaimed().remove(chunk);
                    backend.unclaimChunk(this, this.world.getChunkAt(Integer.parseInt(chunk.split(",")[0]),
                            Integer.parseInt(chunk.split(",")[1])));
                }
            }
        }
    }

    /**
     * Claims a chunk
     *
     * @param chunk The chunk to be claimed
     * @param player The Player to send messages to
     */
    public void claimChunk(Chunk chunk, Player player) {
        int x;
        int z;
        int xx;
        int zz;
        Resident resident = plugin.getBackend().getResident(player.getName());
        // The chunk list and allowance come from the claimer's tribe as the backend resolves it.
        Tribe tribe = resident.getTribe();
        if (ChunkAPI.getOwnerName(player.getLocation().getChunk()).equals("None")) {
            for (String ownedChunk : tribe.getChunks()) {
                x = player.getLocation().getChunk().getX();
                z = player.getLocation().getChunk().getZ();
                xx = Integer.parseInt(ownedChunk.split(",")[0]);
                zz = Integer.parseInt(ownedChunk.split(",")[1]);
                if (x + 1 == xx || x - 1 == xx || x == xx) {
                    if (z + 1 == zz || z - 1 == zz || z == zz) {
                        // Extra chunks are also stored in the chunks list (see tryExtraClaim), so
                        // they count once against the allowance, as in canClaim. For example, 2
                        // residents and no bonus allow 12 chunks, extras included.
                        if (tribe.getChunks().size() < tribe.getResidents().size() * 6 + tribe.getBonusChunks()) {
                            tribe.getChunks().add(this.util.writeChunk(player.getLocation().getChunk()));
                            backend.claimChunk(tribe, chunk, false);
                            plugin.getClaimed().put(this.util.writeChunk(chunk), tribe.getName());
                            player.sendMessage(ChatColor.DARK_GREEN + "Chunk claimed!");
                        } else {
                            tryExtraClaim(chunk, player);
                        }
                        // The method returns after the first adjacent owned chunk, whichever
                        // branch ran, so the "not connected" message is only sent when no owned
                        // chunk is adjacent.
                        return;
                    }
                }
            }
            player.sendMessage(Message.prefix + ChatColor.RED
                    + "That chunk is not connected to your tribe");
        } else {
            player.sendMessage(Message.prefix + ChatColor.RED + "That chunk has already been claimed");
        }

    }

    /**
     * Deletes a tribe
     */
    public synchronized void deleteTribe() {
        // A civilisation can't stand without its main tribe, so it goes too; a member tribe
        // leaves its civilisation.
        if (this.isMainCivTribe()) {
            this.civilisation.delete();
        } else if (this.isInCivilisation()) {
            this.civilisation.removeTribe(this);
        }
        for (Resident resident : this.getResidents()) {
            resident.setTribe(null);
            resident.setRole("None");
            // As with a kick, members leave tribe chat.
            plugin.getTribeChat().remove(resident.getName());
            // Per-member removal is sent only to a MySQLBackend. Other backends receive just the
            // deleteTribe call below.
            if (backend instanceof MySQLBackend) {
                backend.removeFromTribe(this, resident.getName());
            }
        }
        // The chief is reset by name as well, whether or not it is also in the residents list.
        backend.getResident(chief).setTribe(null);
        backend.getResident(chief).setRole("None");
        this.getElders().clear();
        this.getResidents().clear();

        // Entries are removed through the iterator, because removing them from the claimed map
        // directly while looping over its key set would throw ConcurrentModificationException.
        Iterator<String> i = plugin.getClaimed().keySet().iterator();
        while (i.hasNext()) {
            String element = i.next();
            // The owner name must match exactly, including case, for the claim to be dropped.
            if (plugin.getClaimed().get(element).equals(this.getName())) {
                i.remove();
            }
        }

        // The tribes map is keyed by the lowercased tribe name.
        plugin.getTribes().remove(this.getName().toLowerCase());

        backend.deleteTribe(this);

    }

    /**
     * Equality method
     *
     * @param toCompare The Object to compare to
     * @return boolean the result
     */
    @Override
    public boolean equals(Object toCompare) {
        if (toCompare instanceof Tribe) {
            Tribe toComp = (Tribe) toCompare;
            boolean sameName = this.getName().equals(toComp.getName());
            boolean sameChief = this.chief.equals(toComp.getChief());
            boolean sameMaker = this.getMaker().equals(toComp.getMaker());
            // Worlds are compared by reference.
            boolean sameWorld = this.getWorld() == toComp.getWorld();
            if (sameName && sameChief && sameMaker && sameWorld) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     *
     * @return hashCode super method
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     *
     * @return int bonusClaims
     */
    public int getBonusChunks() {
        return this.bonusChunks;
    }

    /**
     *
     * @return String chief
     */
    public String getChief() {
        return this.chief;
    }

    /**
     *
     * @return List<String> chunks
     */
    public List<String> getChunks() {
        return this.chunks;
    }

    public String getCivilisationName() {
        // A tribe with no civilisation reports "None".
        return isInCivilisation() ? this.civilisation.getName() : "None";
    }

    /**
     *
     * @return List<Resident> elders
     */
    public List<Resident> getElders() {
        return this.elders;
    }

    /**
     *
     * @return List<String> extraChunks
     */
    public List<String> getExtraChunks() {
        return this.extraChunks;
    }

    /**
     * Returns the cost for claiming extra chunks
     *
     * @return int The cost of claiming another chunk
     */
    public int getExtraClaimCost() {
        // The price rises by 2 gold blocks for every 2 extra chunks already held: 0–1 cost 8, 2–3
        // cost 10, up to 8–9 costing 16.
        switch (this.getExtraChunks().size()) {
            case 0:
            case 1:
                return 8;
            case 2:
            case 3:
                return 10;
            case 4:
            case 5:
                return 12;
            case 6:
            case 7:
                return 14;
            case 8:
            case 9:
                return 16;
            default:
                // Sizes above 9 fall back to 8. canTryExtraClaim refuses those sizes before a
                // claim is made.
                return 8;
        }
    }

    /**
     *
     * @return String joinMsg
     */
    public String getJoinMsg() {
        return this.joinMsg;
    }

    /**
     *
     * @return String maker
     */
    public String getMaker() {
        return this.maker;
    }

    /**
     *
     * @return String name
     */
    public String getName() {
        return this.name;
    }

    /**
     *
     * @return List<Resident> residents
     */
    public List<Resident> getResidents() {
        return this.residents;
    }

    /**
     *
     * @return TribeSpawn spawn
     */
    public TribeSpawn getSpawn() {
        return this.spawn;
    }

    /**
     *
     * @return Location spawn
     */
    public Location getSpawnLoc() {
        return this.spawn.loc;
    }

    /**
     * Send tribe information to a CommandSender
     *
     * @param sender The CommandSender to send info to
     */
    public void getTribeInfo(CommandSender sender) {
        sender.sendMessage(ChatColor.YELLOW + "Name: " + ChatColor.WHITE + this.getName());
        sender.sendMessage(ChatColor.YELLOW + "Claimed: " + ChatColor.WHITE + this.getChunks().size()
                + "/" + (this.residents.size() * 6 + this.getBonusChunks()));
        sender.sendMessage(ChatColor.YELLOW + "Extra claim: " + ChatColor.WHITE + this.getExtraChunks().size()
                + "/" + 10);
        sender.sendMessage(ChatColor.YELLOW + "Chief: " + ChatColor.WHITE + this.getChief());
        sender.sendMessage(ChatColor.YELLOW + "Civilisation: " + ChatColor.WHITE + this.getCivilisationName());
        sender.sendMessage(ChatColor.YELLOW + "Open: " + ChatColor.WHITE + this.isOpen());
        // Spawn coordinates are shown only when the tribe config enables it.
        if (config.isShowTribeCoords()) {
            sender.sendMessage(ChatColor.YELLOW + "Co-ords: " + ChatColor.WHITE + "X: "
                    + this.getSpawn().x + ", Y: " + this.getSpawn().y + ", Z: " + this.getSpawn().z);
        }
        sender.sendMessage(ChatColor.YELLOW + "Maker: " + ChatColor.WHITE + this.getMaker());
        StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < this.getElders().size(); i++) {
            sb1.append(this.getElders().get(i).getName());
            if (i != this.getElders().size() - 1) {
                sb1.append(", ");
            }
        }
        sender.sendMessage(ChatColor.YELLOW + "Elders [" + (this.getElders().size()) + "]: "
                + ChatColor.WHITE + sb1.toString());

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.getResidents().size(); i++) {
            sb.append(this.getResidents().get(i).getName());
            if (i != this.getResidents().size() - 1) {
                sb.append(", ");
            }
        }
        sender.sendMessage(ChatColor.YELLOW + "Residents [" + (this.getResidents().size()) + "]: "
                + ChatColor.WHITE + sb.toString());
    }

    /**
     * Each name is followed by ", ", the last one included. With no elders the result is an empty
     * string.
     */
    public String getElderNameList() {
        StringBuilder sb = new StringBuilder();
        for (Resident elder : this.elders) {
            sb.append(elder.getName());
            sb.append(", ");
        }
        return sb.toString();
    }

    /**
     * A concatenated list of all of the tribe's residents
     *
     * @return String The result
     */
    public String residentNameList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.getResidents().size(); i++) {
            if (i == this.getResidents().size() - 1) {
                sb.append(this.getResidents().get(i).getName());
            } else {
                sb.append(this.getResidents().get(i).getName());
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     *
     * @return TribeUtil util
     */
    public TribeUtil getUtil() {
        return this.util;
    }

    /**
     *
     * @return World world
     */
    public World getWorld() {
        return this.world;
    }

    /**
     *
     * @return boolean open
     */
    public boolean isOpen() {
        return this.open;
    }

    /**
     * Removes a player from the tribe
     *
     * @param player The player leaving the tribe
     */
    public void leaveTribe(Player player) {
        Resident resident = plugin.getBackend().getResident(player.getName());
        // The chief cannot leave and has to pass the role on with changeChief first.
        if (this.getChief().equals(player.getName())) {
            player.sendMessage(Message.prefix + ChatColor.RED
                    + "You must pass ownership on before leaving your tribe");
        } else {
            // Elder status is removed from both the list and the backend before membership is
            // removed.
            if (getElders().contains(resident)) {
                this.elders.remove(resident);
                backend.removeElder(this, player.getName());
            }
            this.residents.remove(resident);
            resident.setTribe(null);
            resident.setRole("None");
            plugin.getTribeChat().remove(player.getName());
            backend.removeFromTribe(this, player.getName());

            // The leaver has already been removed, so the notice goes only to the remaining
            // members.
            for (Resident people : this.residents) {
                people.sendMessage(Message.PLAYER_LEFT_TRIBE.replaceAll("%n", player.getName()));
            }

            // Leave_tribe has no %t: the tribe name follows it, as in the move messages.
            player.sendMessage(Message.LEAVE_TRIBE + this.name);

        }
    }

    /**
     * Sets up the tribe
     */
    public void makeTribe() {
        Resident resident = plugin.getBackend().getResident(chief);

        // ChunkAPI.getOwnerName reports an unclaimed chunk as "None", so a tribe with that name
        // would make its own land look unclaimed to every ownership check in this class.
        if (this.name.equals("None")) {
            Bukkit.getServer().getPlayer(this.maker).sendMessage(Message.prefix + ChatColor.RED
                    + "The tribe cannot have that name because i am a lazy dev");
            return;
        }
        // The maker must stand on an unclaimed chunk. That chunk becomes the tribe's first claim.
        if (!ChunkAPI.getOwnerName(Bukkit.getServer().getPlayer(this.maker).getLocation().getChunk()).equals("None")) {
            Bukkit.getServer().getPlayer(this.maker).sendMessage(Message.prefix + ChatColor.RED
                    + "There is already a tribe here");
            return;
        }
        // If the chief is already in a tribe, the tribe is not stored in TribeAPI.getTribes() and
        // claims nothing, even though this object still exists.
        if (!resident.isInTribe()) {
            this.residents.add(resident);
            backend.makeTribe(this, Bukkit.getServer().getPlayer(this.maker).getLocation().getChunk());
            plugin.getBackend().getResident(chief).setTribe(this);
            plugin.getBackend().getResident(chief).setRole("Chief");
            plugin.getClaimed().put(this.util.writeChunk(Bukkit.getServer().getPlayer(maker).getLocation().getChunk()),
                    this.name);
            // The tribe is registered under its lowercased name, matching the keys used in
            // deleteTribe and renameTribe.
            TribeAPI.getTribes().put(this.name.toLowerCase(), this);
            Bukkit.getServer().broadcastMessage(
                    Message.MAKE_TRIBE.replaceAll("%t", this.name).replaceAll("%c", this.chief));

        } else {
            Bukkit.getServer().getPlayer(maker).sendMessage("That person is already in a tribe");
        }
    }

    /**
     * Removes an elder role from a resident
     *
     * @param name The resident to remove elder status from
     */
    public void removeElder(String name) {
        Resident elder = plugin.getBackend().getResident(name);
        if (!elders.contains(elder)) {
            return;
        }
        this.elders.remove(elder);
        backend.removeElder(this, name);
        plugin.getBackend().getResident(name).setRole("Resident");
        for (Resident resident : this.residents) {
            resident.sendMessage(Message.REMOVE_ELDER.replaceAll("%n", name));
        }
    }

    /**
     * Removes a player from the tribe, with a check
     *
     * @param name The name of the player to remove
     * @param sender the CommandSender to send messages to
     */
    public void removeFromTribe(String name, CommandSender sender) {
        Resident resident = plugin.getBackend().getResident(name);
        if (this.getResidents().contains(resident)) {
            this.residents.remove(resident);
        }
        if (this.getElders().contains(resident)) {
            this.elders.remove(resident);
        }
        // A removed player is also taken out of tribe chat.
        if (plugin.getTribeChat().contains(name)) {
            plugin.getTribeChat().remove(name);
        }
        backend.removeFromTribe(this, name);
        resident.setTribe(null);
        resident.setRole("None");
        // The loop runs after removal, so the removed player does not get this notice.
        for (Resident people : this.residents) {
            people.sendMessage(Message.prefix + ChatColor.WHITE + name + ChatColor.AQUA
                    + " has left the tribe");
        }
    }

    /**
     * Renames the tribe
     *
     * @param newName The String to set name to
     */
    public void renameTribe(String newName) {
        Bukkit.getServer().broadcastMessage(Message.prefix + ChatColor.AQUA + "The tribe " + ChatColor.WHITE
                + this.name + ChatColor.AQUA + " shall now go by the name " + ChatColor.WHITE + newName);
        // This only replaces values of keys that already exist, so no key is added or removed
        // while the key set is being iterated.
        for (String s : plugin.getClaimed().keySet()) {
            if (plugin.getClaimed().get(s).equalsIgnoreCase(this.getName())) {
                plugin.getClaimed().put(s, newName);
            }
        }
        // The old key must be removed before name changes, because the key comes from getName().
        plugin.getTribes().remove(this.getName().toLowerCase());
        // The backend receives the tribe while it still carries the old name, together with
        // newName.
        backend.renameTribe(this, newName);
        this.name = newName;
        plugin.getTribes().put(newName.toLowerCase(), this);
        for (Resident resident : this.getResidents()) {
            resident.setTribe(this);
        }
    }

    /**
     * Sends the tribe a message to their tribe chat
     *
     * @param sender The Player sending the message
     * @param msg The message to send
     */
    public void sendTribeChatMsg(Player sender, String msg) {
        for (Resident resident : this.getResidents()) {
            resident.sendMessage(ChatColor.GRAY + "[Tribe] " + ChatColor.DARK_GREEN + "(" + ChatColor.GREEN
                    + sender.getName() + ChatColor.DARK_GREEN + ") " + ChatColor.WHITE + msg);
        }
    }

    /**
     * Sends the tribe a message to their tribe chat
     *
     * @param msg The message to send
     */
    public void sendTribeChatMsg(String msg) {
        for (Resident resident : this.getResidents()) {
            resident.sendMessage(ChatColor.GRAY + "[Tribe] " + ChatColor.GREEN + msg);
        }
    }

    /**
     * Sends the tribe a message to their tribe chat
     *
     * @param sender The name of the sender
     * @param msg The message to send
     */
    public void sendTribeChatMsg(String sender, String msg) {
        for (Resident resident : this.getResidents()) {
            resident.sendMessage(ChatColor.GRAY + "[Tribe] " + ChatColor.DARK_GREEN + "(" + ChatColor.GREEN
                    + sender + ChatColor.DARK_GREEN + ") " + ChatColor.WHITE + msg);
        }
    }

    /**
     *
     * @param backend set backend to this
     */
    public void setBackend(Backend backend) {
        this.backend = backend;
    }

    /**
     *
     * @param bonus sets bonusClaims to this
     */
    public void setBonusChunks(int bonus) {
        this.bonusChunks = bonus;
        backend.setBonusChunks(this, bonus);
    }

    /**
     *
     * @param chief sets chief to this
     */
    public void setChief(String chief) {
        this.chief = chief;
    }

    /**
     *
     * @param chunks sets chunks to this
     */
    public void setChunks(List<String> chunks) {
        this.chunks = chunks;
    }

    /**
     *
     * @param elders sets elders to this
     */
    public void setElders(List<Resident> elders) {
        this.elders = elders;
    }

    /**
     *
     * @param extraChunks sets extraChunks to this
     */
    public void setExtraChunks(List<String> extraChunks) {
        this.extraChunks = extraChunks;
    }

    /**
     *
     * @param joinMsg sets joinMsg to this
     */
    public void setJoinMsg(String joinMsg) {
        this.joinMsg = joinMsg;
        backend.setJoinMsg(this, joinMsg);
    }

    /**
     *
     * @param maker sets maker to this
     */
    public void setMaker(String maker) {
        this.maker = maker;
    }

    /**
     *
     * @param string sets name to this
     */
    public void setName(String string) {
        this.name = string;
    }

    /**
     *
     * @param open sets open to this
     */
    public void setOpen(boolean open) {
        this.open = open;
        backend.setOpen(this, open);
    }

    /**
     *
     * @param plugin sets plugin to this
     */
    public void setPlugin(TribesNextDoor plugin) {
        this.plugin = plugin;
    }

    /**
     *
     * @param residents sets residents to this
     */
    public void setResidents(List<Resident> residents) {
        this.residents = residents;
    }

    /**
     * Sets the spawn of the tribe
     */
    public void setSpawn(Location loc) {
        this.spawn = new TribeSpawn(loc);
    }

    /**
     * Sets the spawn of the tribe
     *
     * @param player Who set the spawn
     */
    public void setSpawn(Player player) {
        if (ChunkAPI.getOwnerName(player.getLocation().getChunk()).equals(this.getName())) {
            // Worlds are compared by environment type, not by identity.
            if (player.getWorld().getEnvironment() == this.world.getEnvironment()) {
                this.spawn.setSpawn(player.getLocation());
                backend.setSpawn(this, player);

                player.sendMessage(ChatColor.DARK_GREEN + "Tribe spawn set");
            } else {
                player.sendMessage(Message.prefix + ChatColor.RED
                        + "You must be in the normal world");
            }
        } else {
            player.sendMessage(Message.DONT_OWN_CHUNK);
        }
    }

    /**
     * Sets the spawn of the tribe
     *
     * @param player Who set the spawn
     * @param location The Location to make the spawn at
     */
    public void setSpawn(Player player, Location location) {
        if (ChunkAPI.getOwnerName(location.getChunk()).equals(this.getName())) {
            if (location.getWorld().getEnvironment() == this.world.getEnvironment()) {
                this.spawn.setSpawn(location);
                backend.setSpawn(this, player);

                player.sendMessage(ChatColor.DARK_GREEN + "Tribe spawn set");
            } else {
                player.sendMessage(Message.prefix + ChatColor.RED
                        + "You must be in the normal world");
            }
        } else {
            player.sendMessage(Message.prefix + ChatColor.RED + "You do not own that chunk");
        }
    }

    /**
     *
     * @param spawn sets spawn to this
     */
    public void setSpawn(TribeSpawn spawn) {
        this.spawn = spawn;
    }

    /**
     *
     * @param util sets util to this
     */
    public void setUtil(TribeUtil util) {
        this.util = util;
    }

    /**
     *
     * @param world sets world to this
     */
    public void setWorld(World world) {
        this.world = world;
    }

    /**
     * Teleports to the tribe spawn point
     *
     * @param player Who to teleport
     */
    public void spawn(Player player) {
        player.teleport(this.getSpawnLoc());
        player.sendMessage(Message.TELEPORT_TO_TRIBE_SPAWN);
    }

    /**
     * Teleports to another player
     *
     * @param player The player to be teleporting
     * @param player2 The player to be teleported to
     */
    public void tribeTeleport(Player player, Player player2) {
        Resident residentOne = plugin.getBackend().getResident(player.getName());
        Resident residentTwo = plugin.getBackend().getResident(player2.getName());

        // Both players must belong to this tribe. Otherwise nothing happens and no message is
        // sent.
        if (this.equals(residentOne.getTribe())) {
            if (this.equals(residentTwo.getTribe())) {
                player.teleport(player2);
                player.sendMessage(Message.TRIBE_TP_SENDER.replaceAll("%n", player2.getName()));
                player2.sendMessage(Message.TRIBE_TP_TO.replaceAll("%n", player.getName()));
            }
        }
    }

    /**
     * Attempts to claim an extra chunk
     *
     * @param chunk The chunk to be claimed
     * @param claimer The player to send messages to
     */
    public void tryExtraClaim(Chunk chunk, Player claimer) {
        Chunk toClaim = claimer.getLocation().getChunk();
        int extraClaimed = this.getExtraChunks().size();
        String write = this.util.writeChunk(toClaim);
        // This allows up to 10 extra chunks in total (sizes 0 to 9 may still claim). The same cap
        // is used in canTryExtraClaim and shown as "/10" in getTribeInfo.
        if (extraClaimed <= 9) {
            if (!plugin.getClaimed().containsKey(this.util.writeChunk(chunk))) {
                if (this.canTryExtraClaim(chunk, claimer)) {
                    // The cost is read before the chunk is added, so the price depends on how many
                    // extras were held before this claim. Holding 1 costs 8 gold blocks; after
                    // that the tribe holds 2, and the next claim costs 10.
                    this.util.removeItem(claimer, Material.GOLD_BLOCK, this.getExtraClaimCost());

                    // Extra chunks go into both lists, so chunks.size() includes them.
                    this.getExtraChunks().add(write);
                    this.getChunks().add(write);

                    backend.claimChunk(this, toClaim, true);
                    plugin.getClaimed().put(write, this.getName());
                    claimer.sendMessage(Message.CLAIM_EXTRA_SUCCESS);
                } else {
                    claimer.sendMessage(Message.prefix + ChatColor.RED
                            + "You do not have the required items for this command");
                }
            } else {
                claimer.sendMessage(Message.CLAIM_CHUNK_ALREADY_CLAIMED);
            }
        } else {
            claimer.sendMessage(Message.CLAIM_CHUNK_TOO_MANY_CLAIMED);
        }

    }

    /**
     * Unclaims a chunk
     *
     * @param claimer The player to unclaim from
     */
    public void unclaimChunk(Player claimer) {
        // This acts on the claimer's own tribe and only unclaims the chunk the claimer stands in.
        Tribe tribe = plugin.getBackend().getResident(claimer.getName()).getTribe();
        String name = tribe.getName();
        Chunk unclaiming = claimer.getLocation().getChunk();
        String writeChunk = this.util.writeChunk(unclaiming);

        if (plugin.getClaimed().containsKey(writeChunk)) {
            String claimedBy = plugin.getClaimed().get(writeChunk);
            // The claimed map must hold exactly that tribe name for the chunk to be released.
            if (claimedBy.equals(name)) {
                plugin.getClaimed().remove(writeChunk);
                plugin.getBackend().getResident(claimer.getName()).getTribe().getChunks()
                        .remove(writeChunk);
                // An unclaimed extra chunk no longer counts as one.
                tribe.getExtraChunks().remove(writeChunk);

                backend.unclaimChunk(tribe, unclaiming);

                claimer.sendMessage(Message.UNCLAIM_CHUNK_SUCCESS);
            } else {
                claimer.sendMessage(Message.UNCLAIM_CHUNK_NOT_OWNER);
            }
        } else {
            claimer.sendMessage(Message.UNCLAIM_CHUNK_NOT_CLAIMED);
        }
    }

    /**
     * lists residents
     *
     * @return the names of all residents
     */
    public List<String> getResidentNames() {
        List<String> list = new ArrayList<String>();
        for (Resident resident : this.getResidents()) {
            list.add(resident.getName());
        }
        return list;
    }

    public boolean isInCivilisation() {
        if (this.civilisation == null) {
            return false;
        }

        return true;
    }

    /**
     * Whether this tribe is the main tribe of a civilisation.
     */
    public boolean isMainCivTribe() {
        return isInCivilisation() && this.civilisation.getMainTribe().equals(this);
    }

    public Civilisation getCivilisation() {
        return this.civilisation;
    }

    public void setCivilisation(Civilisation civ) {
        this.civilisation = civ;
    }

    public void addCivInvite(Civilisation civ) {
        if (this.civInvites.contains(civ)) {
            return;
        }

        this.civInvites.add(civ);
    }

    /**
     * Invites are matched by civilisation name, while addCivInvite checks duplicates with the
     * list's contains.
     */
    public boolean hasCivInvite(Civilisation civ) {
        for (Civilisation civil : this.civInvites) {
            if (civ.getName().equals(civil.getName())) {
                return true;
            }
        }

        return false;
    }

    public List<Civilisation> getCivInvites() {
        return this.civInvites;
    }

    public boolean hasCivInvite() {
        if (this.civInvites.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each name is followed by ", ", the last one included. With no invites the result is an empty
     * string.
     */
    public String getCivInviteNames() {
        StringBuilder sb = new StringBuilder();
        for (Civilisation civ : this.civInvites) {
            sb.append(civ.getName());
            sb.append(", ");
        }
        return sb.toString();
    }
}
