// Stand-in: Bukkit's MemorySection: an ordered map, sections nested as MemorySections, paths split at the root's separator.
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private MemorySection parent;

    protected char separator() { return parent == null ? '.' : parent.separator(); }

    private MemorySection child() {
        MemorySection child = new MemorySection();
        child.parent = this;
        return child;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) for (String key : ((MemorySection) entry.getValue()).getKeys(true)) keys.add(entry.getKey() + separator() + key);
        }
        return keys;
    }

    /**
     * An empty path gives null, not this section as in Bukkit; defaults are never read.
     */
    public Object get(String path) {
        int dot = path.indexOf(separator());
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        return dot < 0 ? value : value instanceof MemorySection ? ((MemorySection) value).get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf(separator());
        if (dot < 0 && value == null) map.remove(path);
        else if (dot < 0) map.put(path, value);
        else {
            Object section = map.get(path.substring(0, dot));
            // Unlike Bukkit, a null value still creates missing parent sections.
            if (!(section instanceof MemorySection)) map.put(path.substring(0, dot), section = child());
            ((MemorySection) section).set(path.substring(dot + 1), value);
        }
    }

    public boolean isSet(String path) { return get(path) != null; }
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    public String getString(String path) { return get(path) != null ? get(path).toString() : null; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean ? (Boolean) get(path) : def; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection ? (ConfigurationSection) get(path) : null; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        // Nested lists and other objects are kept via toString; Bukkit keeps only strings and
        // primitive wrappers.
        if (get(path) instanceof List) for (Object item : (List<?>) get(path)) if (item != null && !(item instanceof Map)) list.add(item.toString());
        return list;
    }

    public ConfigurationSection createSection(String path) {
        MemorySection section = child();
        set(path, section);
        return section;
    }
}
