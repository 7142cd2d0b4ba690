/*
 * Stand-in for the Bukkit API type JavaPlugin: the base of a plug-in's main class, only the
 * members the plug-in and the stand-in server call. The server's loader (standin.LoadedPlugin)
 * hands each new instance its description, data folder, class loader and commands.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import standin.LoadedPlugin;

public abstract class JavaPlugin implements Plugin {

    private final LoadedPlugin loaded;
    private final Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    protected JavaPlugin() {
        loaded = LoadedPlugin.constructing();
        if (loaded == null) {
            throw new IllegalStateException("A plug-in can only be made by the server's plug-in loader");
        }
        logger = loaded.server.newLogger(loaded.description.getName());
    }

    @Override
    public String getName() {
        return loaded.description.getName();
    }

    public PluginDescriptionFile getDescription() {
        return loaded.description;
    }

    public Server getServer() {
        return loaded.server;
    }

    public Logger getLogger() {
        return logger;
    }

    /** plugins/<name>/ under the server root. */
    public File getDataFolder() {
        return loaded.dataFolder;
    }

    /** The command of this plug-in with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        return loaded.getCommand(name);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /** Turns the plug-in on or off, calling onEnable or onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    /**
     * plugins/<name>/config.yml (empty if missing), with the plug-in's own config.yml resource as
     * its defaults; loaded on first use.
     */
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
            URL resource = loaded.loader.findResource("config.yml");
            if (resource != null) {
                YamlConfiguration defaults = new YamlConfiguration();
                try (InputStream in = open(resource)) {
                    defaults.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (IOException | InvalidConfigurationException e) {
                    logger.severe("Cannot read the default config.yml: " + e.getMessage());
                }
                for (Map.Entry<String, Object> entry : defaults.getValues(true).entrySet()) {
                    config.addDefault(entry.getKey(), entry.getValue());
                }
            }
        }
        return config;
    }

    /** Copies the plug-in's config.yml resource to the data folder unless the file exists. */
    public void saveDefaultConfig() {
        File file = new File(getDataFolder(), "config.yml");
        if (file.exists()) {
            return;
        }
        URL resource = loaded.loader.findResource("config.yml");
        if (resource == null) {
            throw new IllegalArgumentException("The plug-in " + getName() + " has no config.yml resource");
        }
        file.getParentFile().mkdirs();
        try (InputStream in = open(resource)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Cannot save " + file + ": " + e.getMessage());
        }
    }

    /** Opens the resource without the jar cache, so a rebuilt jar is read afresh. */
    private static InputStream open(URL resource) throws IOException {
        URLConnection connection = resource.openConnection();
        connection.setUseCaches(false);
        return connection.getInputStream();
    }
}
