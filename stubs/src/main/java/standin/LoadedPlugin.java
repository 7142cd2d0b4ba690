/*
 * Stand-in for a server's record of one loaded plug-in: what its plugin.yml says (name, main,
 * version, softdepend, commands with aliases and usage, permissions with their defaults), its own
 * class loader, its data folder, its main-class instance and its commands.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class LoadedPlugin {

    private static final ThreadLocal<LoadedPlugin> CONSTRUCTING = new ThreadLocal<LoadedPlugin>();

    public final StandInServer server;
    public final PluginDescriptionFile description;
    public final File dataFolder;
    public final PluginClassLoader loader;
    /** The jar or classes directory the plug-in was loaded from. */
    final File source;
    final List<String> softDepend = new ArrayList<String>();
    /** Permission node (lower case) to its default: true, false, op or not op. */
    final Map<String, String> permissionDefaults = new HashMap<String, String>();
    /** The commands by lower-case name and alias. */
    private final Map<String, PluginCommand> commands = new LinkedHashMap<String, PluginCommand>();
    final JavaPlugin plugin;

    LoadedPlugin(StandInServer server, File source) throws IOException, ReflectiveOperationException {
        this.server = server;
        this.source = source;
        Map<?, ?> yml = readPluginYml(source);
        String name = (String) yml.get("name");
        String main = (String) yml.get("main");
        if (name == null || main == null) {
            throw new IOException("plugin.yml of " + source + " lacks a name or a main class");
        }
        this.description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")));
        this.dataFolder = new File(server.getRoot(), "plugins" + File.separator + name);
        for (Object depend : list(yml.get("softdepend"))) {
            softDepend.add(String.valueOf(depend));
        }
        Object permissions = yml.get("permissions");
        if (permissions instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) permissions).entrySet()) {
                Object value = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("default") : null;
                permissionDefaults.put(String.valueOf(entry.getKey()).toLowerCase(),
                        value == null ? "op" : String.valueOf(value).toLowerCase());
            }
        }

        this.loader = new PluginClassLoader(source, server);
        CONSTRUCTING.set(this);
        try {
            this.plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        } finally {
            CONSTRUCTING.remove();
        }

        Object declared = yml.get("commands");
        if (declared instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) declared).entrySet()) {
                Map<?, ?> details = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Map.of();
                String commandName = String.valueOf(entry.getKey());
                Object usage = details.get("usage");
                PluginCommand command = new PluginCommand(commandName,
                        usage == null ? "/" + commandName : String.valueOf(usage), plugin);
                commands.put(commandName.toLowerCase(), command);
                for (Object alias : list(details.get("aliases"))) {
                    commands.putIfAbsent(String.valueOf(alias).toLowerCase(), command);
                }
            }
        }
    }

    /** The plug-in being made on this thread (for JavaPlugin's constructor), or null. */
    public static LoadedPlugin constructing() {
        return CONSTRUCTING.get();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    /** The command with that name or alias (any case), or null. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    private static Map<?, ?> readPluginYml(File source) throws IOException {
        String text;
        if (source.isDirectory()) {
            File file = new File(source, "plugin.yml");
            if (!file.isFile()) {
                throw new IOException("No plugin.yml in " + source);
            }
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } else {
            try (JarFile jar = new JarFile(source)) {
                ZipEntry entry = jar.getEntry("plugin.yml");
                if (entry == null) {
                    throw new IOException("No plugin.yml in " + source);
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        Object yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        if (!(yml instanceof Map)) {
            throw new IOException("The plugin.yml of " + source + " is not a map");
        }
        return (Map<?, ?>) yml;
    }

    /** A YAML value that may be one item or a list, as a list. */
    private static List<?> list(Object value) {
        if (value == null) {
            return List.of();
        }
        return value instanceof List ? (List<?>) value : List.of(value);
    }
}
