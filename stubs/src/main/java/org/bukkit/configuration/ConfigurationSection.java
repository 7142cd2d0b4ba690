/*
 * Stand-in for the Bukkit API type ConfigurationSection: a map of values reached by dotted
 * paths, only the members the plug-in calls. standin.StandInSection implements it.
 */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ConfigurationSection {

    /** The keys here; deep adds the dotted paths of everything below. */
    Set<String> getKeys(boolean deep);

    /** The values here; deep gives the leaf values below, keyed by dotted path. */
    Map<String, Object> getValues(boolean deep);

    /** The value at the path, else its default, else null. */
    Object get(String path);

    /** Sets the value at the path: a Map becomes a section, null removes the path. */
    void set(String path, Object value);

    /** The toString() of the value at the path (sections too), else null. */
    String getString(String path);

    /** The toString() of the value at the path (sections too), else its default, else def. */
    String getString(String path, String def);

    int getInt(String path);

    double getDouble(String path);

    boolean getBoolean(String path);

    /** The list at the path as strings; an empty list when the value is not a list. */
    List<String> getStringList(String path);

    ConfigurationSection getConfigurationSection(String path);
}
