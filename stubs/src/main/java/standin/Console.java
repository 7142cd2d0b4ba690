/*
 * Stand-in for a server's console: runs the stand-in server from standard input, one line at a
 * time, and can run single lines for tests in the same JVM:
 *   StandInServer server = new StandInServer(root, out);   // out gets every printed line
 *   server.loadPlugin(jarOrClassesDir); server.enablePlugins();
 *   new Console(server).run("alice join"); ... server.stop();
 * As a program (main class of standin-server.jar) the server root is the current directory: it
 * loads every plugins/*.jar, enables them, runs the lines of standard input until `stop` or the
 * end of input, then disables the plug-ins and exits.
 *
 * Line forms (<world> defaults to "world" unless said otherwise; <x> <y> <z> are numbers, whole
 * numbers for blocks; names of players and mob ids are matched in any case):
 *   (blank) or # comment            ignored
 *   stop                            disable the plug-ins, stop
 *   reload                          disable the plug-ins, load them again (new class loaders)
 *                                   and enable them; players stay online
 *   /<command> [args]               the console types a command, e.g. /t list
 *   <player> join                   the player joins: the first time a new player at the spawn of
 *                                   "world" (128 64 128); fires PlayerJoinEvent (on every join)
 *   <player> quit                   the player goes offline
 *   <player> /<command> [args]      the player types a command
 *   <player> say <text>             AsyncPlayerChatEvent; unless cancelled every online player and
 *                                   the console get the chat line "<player> text" (name in < >)
 *   <player> walk <x> <y> <z> [world]   PlayerMoveEvent from where the player is (world: the
 *                                   player's); moves there unless cancelled
 *   <player> tp <x> <y> <z> [world]     PlayerTeleportEvent, cause COMMAND (world: the player's)
 *   <player> pearl <x> <y> <z>      an ender pearl lands there (the player's world):
 *                                   PlayerTeleportEvent, cause ENDER_PEARL
 *   <player> respawn                PlayerRespawnEvent (default location: the spawn of "world");
 *                                   the player goes to the event's location with health 20;
 *                                   prints "<player> respawned at <world> <x> <y> <z>"
 *   <player> break <x> <y> <z>      BlockBreakEvent (the player's world); unless cancelled: AIR
 *   <player> place <material> <x> <y> <z>   BlockPlaceEvent; unless cancelled the block gets it
 *   <player> bucket <x> <y> <z>     PlayerBucketEmptyEvent on that block; unless cancelled the
 *                                   block above becomes WATER
 *   <player> click <x> <y> <z> [left|right|physical]   PlayerInteractEvent on that block
 *                                   (LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK (default), PHYSICAL)
 *   mob <id> <type> <x> <y> <z> [world]   a mob: type creeper is a Creeper, any other type a
 *                                   generic LivingEntity
 *   <attacker> hit <target>         EntityDamageByEntityEvent, damage 2, the attacker as damager
 *   <attacker> shoot <target>       the same with an arrow (at the target's location, shooter
 *                                   the attacker, none for the attacker "dispenser") as damager;
 *                                   attacker and target are online players or mob ids; unless
 *                                   cancelled the target loses the event's damage
 *   explode <creeper|tnt|other> <x> <y> <z> [world]   EntityExplodeEvent by a creeper, primed
 *                                   TNT or a plain entity there; its block list is the non-air
 *                                   blocks with x, y and z each within 2 of the point; unless
 *                                   cancelled every block left in the list becomes AIR
 *   block <x> <y> <z> [world]       prints "block <x> <y> <z> <world>: <TYPE>"
 *   block <x> <y> <z> <material> [world]    sets the block's type
 *   <player> give <material> <amount>   adds the items to the player's inventory
 *   <player> items                  prints "<player> items <TYPE> x<amount>, ..." (a stack
 *                                   each, in slot order) or "<player> items none"
 *   <player> money <amount>         sets the player's balance (any name; no join needed)
 *   <player> balance                prints "<player> balance <formatted balance>", e.g. $100.00
 *   <player> grant <permission>     gives the player the permission
 *   <player> op                     makes the player an op
 *   <player> where                  prints "<player> at <world> <x> <y> <z>"
 *   <player> health                 prints "<player> health <health>" (a mob id works too)
 *   tick <n>                        advances the time n ticks, running delayed tasks that fall due
 *   anything else, or a line with a bad number, material or world, prints "unknown line: <line>";
 *   a line for a player who is not online (other than join, money and balance) prints
 *   "<player> is not online"; joining twice prints "<player> is already online".
 * Output: every message a player or the console receives is one line "<receiver>: <text>"
 * (receiver "console" for the console) with colour codes stripped; a broadcast shows once per
 * receiver; a cancelled event prints "<EventClassName> cancelled"; plug-in log records print as
 * "log: [<PluginName>] <message>" and the server's as "log: [Server] <message>" (stack traces
 * line by line). Numbers print without ".0" when whole. Nothing else is printed for an action
 * that succeeds.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;

public class Console {

    private static final double HIT_DAMAGE = 2;
    private static final List<String> PLAYER_VERBS = List.of("quit", "say", "walk", "tp", "pearl", "respawn", "break",
            "place", "bucket", "click", "give", "items", "grant", "op", "where");

    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File("").getAbsoluteFile();
        StandInServer server = new StandInServer(root, System.out::println);
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    server.loadPlugin(jar);
                } catch (IllegalArgumentException e) {
                    server.logThrowable("[Server] ", "Could not load " + jar, e.getCause());
                }
            }
        }
        server.enablePlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            // each line is run by the condition
        }
        server.stop();
        System.out.flush();
        System.exit(0);
    }

    /** Runs one line; false after `stop` (the server is then stopped). */
    public boolean run(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return true;
        }
        if (text.equals("stop")) {
            server.stop();
            return false;
        }
        if (text.equals("reload")) {
            server.reload();
            return true;
        }
        try {
            if (!perform(text)) {
                server.print("unknown line: " + text);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print("unknown line: " + text);
        }
        return true;
    }

    private boolean perform(String text) {
        if (text.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), text.substring(1));
            return true;
        }
        String[] w = text.split("\\s+");
        switch (w[0]) {
            case "tick":
                if (w.length != 2) {
                    return false;
                }
                server.getScheduler().advance(Long.parseLong(w[1]));
                return true;
            case "mob":
                server.spawnMob(w[1], w[2], location(w, 3, server.getWorld("world")));
                return true;
            case "explode":
                explode(w[1], location(w, 2, server.getWorld("world")));
                return true;
            case "block":
                return block(w);
            default:
                break;
        }
        if (w.length < 2) {
            return false;
        }
        String name = w[0];
        String verb = w[1];
        StandInPlayer known = server.getKnownPlayer(name);
        switch (verb) {
            case "join":
                if (w.length != 2) {
                    return false;
                }
                if (known != null && known.isOnline()) {
                    server.print(known.getName() + " is already online");
                } else {
                    server.join(name);
                }
                return true;
            case "money":
                if (w.length != 3) {
                    return false;
                }
                server.getEconomy().setBalance(known != null ? known.getName() : name, Double.parseDouble(w[2]));
                return true;
            case "balance":
                if (w.length != 2) {
                    return false;
                }
                String account = known != null ? known.getName() : name;
                server.print(account + " balance " + server.getEconomy().format(server.getEconomy().getBalance(account)));
                return true;
            case "hit":
            case "shoot":
            case "health":
                return entityLine(w);
            default:
                break;
        }
        if (!verb.startsWith("/") && !PLAYER_VERBS.contains(verb)) {
            return false;
        }
        if (known == null || !known.isOnline()) {
            server.print((known != null ? known.getName() : name) + " is not online");
            return true;
        }
        return playerLine(known, text, w);
    }

    /** A line for an online player. */
    private boolean playerLine(StandInPlayer player, String text, String[] w) {
        String verb = w[1];
        if (verb.startsWith("/")) {
            server.dispatchCommand(player, text.split("\\s+", 2)[1].substring(1));
            return true;
        }
        World world = player.getWorld();
        switch (verb) {
            case "quit":
                if (w.length != 2) {
                    return false;
                }
                player.setOnline(false);
                return true;
            case "say": {
                if (w.length < 3) {
                    return false;
                }
                String message = text.split("\\s+", 3)[2];
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
                if (server.fire(event)) {
                    String chat = "<" + player.getName() + "> " + event.getMessage();
                    for (org.bukkit.entity.Player receiver : server.getOnlinePlayers()) {
                        receiver.sendMessage(chat);
                    }
                    server.getConsoleSender().sendMessage(chat);
                }
                return true;
            }
            case "walk": {
                Location from = player.getLocation();
                Location to = location(w, 2, world);
                to = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(), from.getYaw(), from.getPitch());
                PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
                if (server.fire(event)) {
                    player.setLocation(event.getTo());
                }
                return true;
            }
            case "tp":
                player.teleport(location(w, 2, world), TeleportCause.COMMAND);
                return true;
            case "pearl":
                if (w.length != 5) {
                    return false;
                }
                player.teleport(location(w, 2, world), TeleportCause.ENDER_PEARL);
                return true;
            case "respawn": {
                if (w.length != 2) {
                    return false;
                }
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorld("world").getSpawnLocation());
                server.fire(event);
                player.setLocation(event.getRespawnLocation());
                player.setHealth(StandInEntity.MAX_HEALTH);
                server.print(player.getName() + " respawned at " + where(player.getLocation()));
                return true;
            }
            case "break": {
                Block block = block(world, w, 2, 5);
                if (server.fire(new BlockBreakEvent(block, player))) {
                    block.setType(Material.AIR);
                }
                return true;
            }
            case "place": {
                Material type = material(w[2]);
                Block block = block(world, w, 3, 6);
                if (server.fire(new BlockPlaceEvent(block, player))) {
                    block.setType(type);
                }
                return true;
            }
            case "bucket": {
                Block block = block(world, w, 2, 5);
                if (server.fire(new PlayerBucketEmptyEvent(player, block))) {
                    world.getBlockAt(block.getX(), block.getY() + 1, block.getZ()).setType(Material.WATER);
                }
                return true;
            }
            case "click": {
                if (w.length > 6) {
                    return false;
                }
                Block block = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                String how = w.length == 6 ? w[5] : "right";
                Action action = how.equals("left") ? Action.LEFT_CLICK_BLOCK : how.equals("right") ? Action.RIGHT_CLICK_BLOCK
                        : how.equals("physical") ? Action.PHYSICAL : null;
                if (action == null) {
                    return false;
                }
                server.fire(new PlayerInteractEvent(player, action, block));
                return true;
            }
            case "give":
                if (w.length != 4) {
                    return false;
                }
                player.getInventory().addItem(new ItemStack(material(w[2]), Integer.parseInt(w[3])));
                return true;
            case "items": {
                if (w.length != 2) {
                    return false;
                }
                List<String> stacks = new ArrayList<String>();
                for (ItemStack stack : player.getInventory()) {
                    if (stack != null && stack.getAmount() > 0) {
                        stacks.add(stack.getType() + " x" + stack.getAmount());
                    }
                }
                server.print(player.getName() + " items " + (stacks.isEmpty() ? "none" : String.join(", ", stacks)));
                return true;
            }
            case "grant":
                if (w.length != 3) {
                    return false;
                }
                player.grant(w[2]);
                return true;
            case "op":
                if (w.length != 2) {
                    return false;
                }
                player.setOp(true);
                return true;
            case "where":
                if (w.length != 2) {
                    return false;
                }
                server.print(player.getName() + " at " + where(player.getLocation()));
                return true;
            default:
                return false;
        }
    }

    /** hit, shoot and health, whose subjects may be online players or mobs. */
    private boolean entityLine(String[] w) {
        if (w.length != (w[1].equals("health") ? 2 : 3)) {
            return false;
        }
        StandInEntity subject = entity(w[0]);
        boolean dispenser = subject == null && w[0].equals("dispenser") && w[1].equals("shoot");
        if (subject == null && !dispenser) {
            server.print(w[0] + " is not online");
            return true;
        }
        if (w[1].equals("health")) {
            server.print(subject.getId() + " health " + number(subject.getHealth()));
            return true;
        }
        StandInEntity target = entity(w[2]);
        if (target == null) {
            server.print(w[2] + " is not online");
            return true;
        }
        StandInEntity damager = subject;
        if (w[1].equals("shoot")) {
            damager = new StandInEntity.Arrow((LivingEntity) subject, target.getLocation());
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, target, HIT_DAMAGE);
        if (server.fire(event)) {
            target.damage(event.getDamage());
        }
        return true;
    }

    private void explode(String type, Location location) {
        StandInEntity entity = type.equals("creeper") ? new StandInEntity.CreeperMob("creeper", location)
                : type.equals("tnt") ? new StandInEntity.PrimedTnt("tnt", location) : new StandInEntity(type, location);
        List<Block> blocks = new ArrayList<Block>();
        World world = location.getWorld();
        for (int x = location.getBlockX() - 2; x <= location.getBlockX() + 2; x++) {
            for (int y = Math.max(0, location.getBlockY() - 2); y <= Math.min(255, location.getBlockY() + 2); y++) {
                for (int z = location.getBlockZ() - 2; z <= location.getBlockZ() + 2; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(entity, blocks);
        if (server.fire(event)) {
            for (Block block : event.blockList()) {
                block.setType(Material.AIR);
            }
        }
    }

    /** block <x> <y> <z> [world] prints the type; block <x> <y> <z> <material> [world] sets it. */
    private boolean block(String[] w) {
        if (w.length < 4 || w.length > 6) {
            return false;
        }
        int x = Integer.parseInt(w[1]);
        int y = Integer.parseInt(w[2]);
        int z = Integer.parseInt(w[3]);
        if (w.length == 4 || w.length == 5 && server.getWorld(w[4]) != null) {
            World world = world(w.length == 5 ? w[4] : "world");
            server.print("block " + x + " " + y + " " + z + " " + world.getName() + ": " + world.getBlockAt(x, y, z).getType());
        } else {
            Material type = material(w[4]);
            world(w.length == 6 ? w[5] : "world").getBlockAt(x, y, z).setType(type);
        }
        return true;
    }

    /** The block at w[from..from+2] in the world; the line must have exactly `length` words. */
    private Block block(World world, String[] w, int from, int length) {
        if (w.length != length) {
            throw new IllegalArgumentException("wrong number of words");
        }
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** The location at w[from..from+2], in the world named at w[from+3] if there is one. */
    private Location location(String[] w, int from, World defaultWorld) {
        if (w.length > from + 4) {
            throw new IllegalArgumentException("too many words");
        }
        World world = w.length == from + 4 ? world(w[from + 3]) : defaultWorld;
        return new Location(world, Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]),
                Double.parseDouble(w[from + 2]));
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) {
            throw new IllegalArgumentException("no world " + name);
        }
        return world;
    }

    private static Material material(String name) {
        Material type = Material.matchMaterial(name);
        if (type == null) {
            throw new IllegalArgumentException("no material " + name);
        }
        return type;
    }

    /** An online player with that name, else the mob with that id, else null. */
    private StandInEntity entity(String name) {
        StandInPlayer player = server.getKnownPlayer(name);
        if (player != null && player.isOnline()) {
            return player;
        }
        return server.getMob(name);
    }

    private static String where(Location location) {
        return location.getWorld().getName() + " " + number(location.getX()) + " " + number(location.getY()) + " "
                + number(location.getZ());
    }

    /** The number without ".0" when it is whole. */
    static String number(double value) {
        return value == Math.rint(value) && !Double.isInfinite(value) ? Long.toString((long) value) : Double.toString(value);
    }
}
