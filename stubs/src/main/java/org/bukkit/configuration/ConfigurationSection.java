// Stand-in: Bukkit's ConfigurationSection (dotted paths into nested sections).
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    boolean isBoolean(String path);
    Object get(String path);
    String getString(String path);
    String getString(String path, String def);
    boolean getBoolean(String path);
    boolean getBoolean(String path, boolean def);
    int getInt(String path);
    List<String> getStringList(String path);
    List<?> getList(String path);
    ConfigurationSection getConfigurationSection(String path);
    ConfigurationSection createSection(String path);
    void set(String path, Object value);
}
