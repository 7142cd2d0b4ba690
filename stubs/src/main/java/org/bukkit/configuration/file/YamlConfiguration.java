/*
 * Stand-in for the Bukkit API type YamlConfiguration: a FileConfiguration kept as YAML, read and
 * written with SnakeYAML.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

import standin.StandInServer;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        if (options().copyDefaults()) {
            copyDefaultsIn();
        }
        Map<String, Object> map = toMap();
        if (map.isEmpty()) {
            return "";
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndent(2);
        return new Yaml(dumperOptions).dump(map);
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException("Invalid YAML: " + e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("The YAML is not a map of keys to values");
        }
        clearValues();
        if (data != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                set(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** The file's configuration; empty when the file is missing, empty or unreadable (logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException e) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException e) {
            // Bukkit logs this failure as severe through the server logger; this stub passes it to
            // StandInServer.logCurrent instead.
            StandInServer.logCurrent("[Server] Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }
}
