/*
 * Stand-in for a Bukkit server: implements the Bukkit API's Server behind the API stand-ins. It
 * loads plug-ins (each with its own class loader), enables and disables them, dispatches their
 * commands, keeps two worlds ("world", NORMAL, and "world_nether", NETHER), players and mobs, the
 * scheduler, and a StandInEconomy registered as Vault's Economy. Every line it prints goes to
 * `out` with colour codes stripped: messages as "<receiver>: <text>", log records as
 * "log: [<plug-in or Server>] <message>", cancelled events as "<EventClassName> cancelled".
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World.Environment;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer implements Server {

    private static final Formatter MESSAGE_FORMATTER = new SimpleFormatter();

    private final File root;
    private final Consumer<String> out;
    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInEconomy economy = new StandInEconomy();
    private final ConsoleSender console = new ConsoleSender(this);
    private final Map<String, StandInWorld> worlds = new LinkedHashMap<String, StandInWorld>();
    /** Every player that has joined in this run, by lower-case name, in order of first join. */
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    /** Mobs by lower-case id. */
    private final Map<String, StandInEntity> mobs = new LinkedHashMap<String, StandInEntity>();
    private final List<LoadedPlugin> plugins = new ArrayList<LoadedPlugin>();
    private final List<LoadedPlugin> enabledOrder = new ArrayList<LoadedPlugin>();
    private final List<URLClassLoader> otherLoaders = new ArrayList<URLClassLoader>();
    private boolean stopped;

    /** A server whose root (holding plugins/) is root; it becomes Bukkit's server. */
    public StandInServer(File root, Consumer<String> out) {
        this.root = root.getAbsoluteFile();
        this.out = out;
        worlds.put("world", new StandInWorld("world", Environment.NORMAL));
        worlds.put("world_nether", new StandInWorld("world_nether", Environment.NETHER));
        servicesManager.register(Economy.class, economy);
        Bukkit.setServer(this);
    }

    public File getRoot() {
        return root;
    }

    public StandInEconomy getEconomy() {
        return economy;
    }

    /* ---- output ---- */

    /** Prints one line, colour codes stripped. */
    public void print(String line) {
        out.accept(ChatColor.stripColor(line));
    }

    /** Prints "log: <text>". */
    public void log(String text) {
        print("log: " + text);
    }

    /** Logs the message, then the throwable's stack trace line by line, each after the prefix. */
    public void logThrowable(String prefix, String message, Throwable thrown) {
        log(prefix + message);
        StringWriter trace = new StringWriter();
        thrown.printStackTrace(new PrintWriter(trace));
        for (String line : trace.toString().split("\\R")) {
            log(prefix + line);
        }
    }

    /** Logs on Bukkit's current server when that is a stand-in, else on standard error. */
    public static void logCurrent(String text) {
        if (Bukkit.getServer() instanceof StandInServer) {
            ((StandInServer) Bukkit.getServer()).log(text);
        } else {
            System.err.println("log: " + text);
        }
    }

    /** A plug-in's logger: its records are printed as "log: [<name>] <message>". */
    public Logger newLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = MESSAGE_FORMATTER.formatMessage(record);
                if (record.getThrown() != null) {
                    logThrowable("[" + name + "] ", message, record.getThrown());
                } else {
                    log("[" + name + "] " + message);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /* ---- plug-ins ---- */

    /** Loads the plug-in in a jar or a classes directory (with its plugin.yml) and makes its main class. */
    public JavaPlugin loadPlugin(File jarOrDirectory) {
        try {
            LoadedPlugin loaded = new LoadedPlugin(this, jarOrDirectory.getAbsoluteFile());
            plugins.add(loaded);
            return loaded.plugin;
        } catch (IOException | ReflectiveOperationException | RuntimeException | LinkageError e) {
            throw new IllegalArgumentException("Cannot load the plug-in " + jarOrDirectory + ": " + e, e);
        }
    }

    /** Enables the loaded plug-ins, each after those it soft-depends on. */
    public void enablePlugins() {
        List<LoadedPlugin> pending = new ArrayList<LoadedPlugin>();
        for (LoadedPlugin loaded : plugins) {
            if (!loaded.plugin.isEnabled()) {
                pending.add(loaded);
            }
        }
        while (!pending.isEmpty()) {
            LoadedPlugin next = pending.get(0);
            for (LoadedPlugin candidate : pending) {
                if (pending.stream().noneMatch(other -> candidate.softDepend.contains(other.description.getName()))) {
                    next = candidate;
                    break;
                }
            }
            pending.remove(next);
            enable(next);
        }
    }

    private void enable(LoadedPlugin loaded) {
        enabledOrder.add(loaded);
        try {
            loaded.plugin.setEnabled(true);
        } catch (Throwable e) {
            logThrowable("[Server] ", "Error occurred while enabling " + loaded.description.getName(), e);
            disable(loaded);
        }
    }

    private void disable(LoadedPlugin loaded) {
        try {
            loaded.plugin.setEnabled(false);
        } catch (Throwable e) {
            logThrowable("[Server] ", "Error occurred while disabling " + loaded.description.getName(), e);
        }
        pluginManager.unregister(loaded.plugin);
        scheduler.cancelTasks(loaded.plugin);
        enabledOrder.remove(loaded);
    }

    /** Disables the plug-ins (last enabled first), takes every player offline and closes the loaders. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        for (int i = enabledOrder.size() - 1; i >= 0; i--) {
            disable(enabledOrder.get(i));
        }
        for (StandInPlayer player : players.values()) {
            player.setOnline(false);
        }
        for (LoadedPlugin loaded : plugins) {
            otherLoaders.add(loaded.loader);
        }
        for (URLClassLoader loader : otherLoaders) {
            try {
                loader.close();
            } catch (IOException e) {
                log("[Server] Cannot close a class loader: " + e);
            }
        }
    }

    /**
     * As a server's reload: disables the plug-ins, then loads them again from their jars or
     * directories with new class loaders and enables them; players stay online.
     */
    public void reload() {
        for (int i = enabledOrder.size() - 1; i >= 0; i--) {
            disable(enabledOrder.get(i));
        }
        List<LoadedPlugin> old = new ArrayList<LoadedPlugin>(plugins);
        plugins.clear();
        for (LoadedPlugin loaded : old) {
            otherLoaders.add(loaded.loader);
            loadPlugin(loaded.source);
        }
        enablePlugins();
    }

    public boolean isStopped() {
        return stopped;
    }

    /** The loaded plug-in with that name, or null. */
    public JavaPlugin getPlugin(String name) {
        for (LoadedPlugin loaded : plugins) {
            if (loaded.description.getName().equals(name)) {
                return loaded.plugin;
            }
        }
        return null;
    }

    boolean isPluginEnabled(String name) {
        JavaPlugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** A class from another loaded plug-in's own URLs, or null. */
    Class<?> findPluginClass(String name, PluginClassLoader asking) {
        for (LoadedPlugin loaded : plugins) {
            if (loaded.loader != asking) {
                Class<?> found = loaded.loader.findOwnClass(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A new instance (no-arg constructor) of the class, loaded as another plug-in would load it:
     * from the jar or directory first, then from the loaded plug-ins, then from the parent.
     */
    public Object newPluginObject(File classesDirOrJar, String className) {
        try {
            PluginClassLoader loader = new PluginClassLoader(classesDirOrJar.getAbsoluteFile(), this);
            otherLoaders.add(loader);
            return Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + className + " from " + classesDirOrJar + ": " + e, e);
        }
    }

    /** What a permission node gives a player without it granted: its plugin.yml default, else ops only. */
    boolean getPermissionDefault(String permission, boolean op) {
        for (LoadedPlugin loaded : plugins) {
            String value = loaded.permissionDefaults.get(permission.toLowerCase());
            if (value != null) {
                switch (value) {
                    case "true":
                        return true;
                    case "false":
                        return false;
                    case "not op":
                        return !op;
                    default:
                        return op;
                }
            }
        }
        return op;
    }

    /* ---- commands and events ---- */

    /**
     * Runs a command line (without the slash) as the sender. An unknown command is told to the
     * sender; an executor's exception is logged and the sender told of an internal error.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0];
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        PluginCommand command = null;
        for (LoadedPlugin loaded : plugins) {
            if (loaded.plugin.isEnabled() && loaded.getCommand(label) != null) {
                command = loaded.getCommand(label);
                break;
            }
        }
        if (command == null) {
            sender.sendMessage("Unknown command: /" + label);
            return false;
        }
        try {
            return command.execute(sender, label, args);
        } catch (Throwable e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            logThrowable("[Server] ", "Unhandled exception executing '/" + commandLine.trim() + "' in "
                    + command.getPlugin().getName(), e);
            return false;
        }
    }

    /** Calls the event; if it ends cancelled prints "<EventClassName> cancelled" and gives false. */
    public boolean fire(Event event) {
        pluginManager.callEvent(event);
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            print(event.getEventName() + " cancelled");
            return false;
        }
        return true;
    }

    /* ---- players and mobs ---- */

    /**
     * The player joins (the first time as a new player at the spawn of "world"): online, then a
     * PlayerJoinEvent, after which hasPlayedBefore() is true.
     */
    public StandInPlayer join(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            player = new StandInPlayer(this, name, getWorld("world").getSpawnLocation());
            players.put(name.toLowerCase(), player);
        }
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        player.setPlayedBefore(true);
        return player;
    }

    /** The player that has joined with this name (any case) in this run, online or not, or null. */
    public StandInPlayer getKnownPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    /** Puts a mob of that type ("creeper", or anything else for a generic mob) there, under the id. */
    public StandInEntity spawnMob(String id, String type, Location location) {
        StandInEntity mob = type.equalsIgnoreCase("creeper") ? new StandInEntity.CreeperMob(id, location)
                : new StandInEntity.Mob(id, location);
        mobs.put(id.toLowerCase(), mob);
        return mob;
    }

    public StandInEntity getMob(String id) {
        return mobs.get(id.toLowerCase());
    }

    @Override
    public Player[] getOnlinePlayers() {
        List<Player> online = new ArrayList<Player>();
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online.toArray(new Player[0]);
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        Player found = null;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())
                    && (found == null || player.getName().length() < found.getName().length())) {
                found = player;
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer(this, name, getWorld("world").getSpawnLocation());
    }

    @Override
    public int broadcastMessage(String message) {
        Player[] online = getOnlinePlayers();
        for (Player player : online) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return online.length;
    }

    /* ---- the rest of Server ---- */

    @Override
    public StandInWorld getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public ConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }
}
