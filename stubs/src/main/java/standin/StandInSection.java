/*
 * Stand-in implementation of the Bukkit API's ConfigurationSection: values in a LinkedHashMap
 * (so order is kept), reached by dotted paths, with nested maps as child sections. The root
 * (a FileConfiguration) also holds the defaults read for paths that have no value.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;

public class StandInSection implements ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final StandInSection root;
    private final String path;
    private StandInSection defaults;

    protected StandInSection() {
        this.root = this;
        this.path = "";
    }

    private StandInSection(StandInSection root, String path) {
        this.root = root;
        this.path = path;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<String>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof StandInSection) {
                for (String key : ((StandInSection) entry.getValue()).getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // A deep map holds only leaves here, while Bukkit's deep getValues also keeps each
            // child section under its own path.
            if (deep && entry.getValue() instanceof StandInSection) {
                for (Map.Entry<String, Object> leaf : ((StandInSection) entry.getValue()).getValues(true).entrySet()) {
                    map.put(entry.getKey() + "." + leaf.getKey(), leaf.getValue());
                }
            } else {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    @Override
    public Object get(String path) {
        // An empty path looks up the key "" here, unlike Bukkit, which gives the section itself.
        Object value = find(path);
        if (value == null && root.defaults != null) {
            value = root.defaults.find(childPath(path));
        }
        return value;
    }

    @Override
    public void set(String path, Object value) {
        // The separator is always '.' here, while Bukkit takes it from the root's options.
        String[] keys = path.split("\\.");
        StandInSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.values.get(keys[i]);
            if (!(next instanceof StandInSection)) {
                if (value == null) {
                    return;
                }
                next = new StandInSection(root, section.childPath(keys[i]));
                section.values.put(keys[i], next);
            }
            section = (StandInSection) next;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.values.remove(key);
        } else if (value instanceof Map) {
            StandInSection child = new StandInSection(root, section.childPath(key));
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                child.set(String.valueOf(entry.getKey()), entry.getValue());
            }
            section.values.put(key, child);
        } else {
            section.values.put(key, value);
        }
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    @Override
    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    @Override
    public List<String> getStringList(String path) {
        Object value = get(path);
        List<String> list = new ArrayList<String>();
        if (value instanceof List) {
            // Any non-null item is kept through toString(), while Bukkit keeps only strings and
            // primitive wrappers.
            for (Object item : (List<?>) value) {
                if (item != null) {
                    list.add(item.toString());
                }
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }

    /** Sets a default on the root. */
    protected void setDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new StandInSection();
        }
        root.defaults.set(childPath(path), value);
    }

    /** Gives every default leaf that has no value of its own that value. */
    protected void copyDefaultsIn() {
        if (root.defaults != null) {
            for (Map.Entry<String, Object> leaf : root.defaults.getValues(true).entrySet()) {
                if (root.find(leaf.getKey()) == null) {
                    root.set(leaf.getKey(), leaf.getValue());
                }
            }
        }
    }

    protected void clearValues() {
        values.clear();
    }

    /** The values as nested maps (sections turned into maps), for writing out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            map.put(entry.getKey(), value instanceof StandInSection ? ((StandInSection) value).toMap() : value);
        }
        return map;
    }

    /** The value set at the path here, without defaults. */
    private Object find(String path) {
        String[] keys = path.split("\\.");
        StandInSection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.values.get(keys[i]);
            if (!(next instanceof StandInSection)) {
                return null;
            }
            section = (StandInSection) next;
        }
        return section.values.get(keys[keys.length - 1]);
    }

    private String childPath(String key) {
        return path.isEmpty() ? key : path + "." + key;
    }
}
