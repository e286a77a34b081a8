// Stand-in: Bukkit's MemorySection: an ordered map, sections nested as MemorySections, dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection) for (String key : ((MemorySection) entry.getValue()).getKeys(true)) keys.add(entry.getKey() + "." + key);
        }
        return keys;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        Object value = map.get(dot < 0 ? path : path.substring(0, dot));
        return dot < 0 ? value : value instanceof MemorySection ? ((MemorySection) value).get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0 && value == null) map.remove(path);
        else if (dot < 0) map.put(path, value);
        else {
            Object section = map.get(path.substring(0, dot));
            if (!(section instanceof MemorySection)) map.put(path.substring(0, dot), section = new MemorySection());
            ((MemorySection) section).set(path.substring(dot + 1), value);
        }
    }

    public boolean contains(String path) { return get(path) != null; }
    public boolean isSet(String path) { return get(path) != null; }
    public boolean isBoolean(String path) { return get(path) instanceof Boolean; }
    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return get(path) != null ? get(path).toString() : def; }
    public boolean getBoolean(String path) { return getBoolean(path, false); }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean ? (Boolean) get(path) : def; }
    public int getInt(String path) { return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0; }
    public List<?> getList(String path) { return get(path) instanceof List ? (List<?>) get(path) : null; }
    public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection ? (ConfigurationSection) get(path) : null; }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (getList(path) != null) for (Object item : getList(path)) if (item != null && !(item instanceof Map)) list.add(item.toString());
        return list;
    }

    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }
}
