// Stand-in: Bukkit's YamlConfiguration (defaults are copied in on save when copyDefaults is on).
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.NoSuchFileException;
import java.util.*;
import java.util.logging.Level;
import org.bukkit.Bukkit;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();
    private final Map<String, Object> defaults = new LinkedHashMap<>();

    public YamlConfigurationOptions options() { return options; }
    @Override
    protected char separator() { return options.pathSeparator; }
    /**
     * Defaults are read only when saving with copyDefaults on; Bukkit's getters also fall back to
     * them.
     */
    public void addDefault(String path, Object value) { defaults.put(path, value); }

    @Override
    public String saveToString() {
        if (options.copyDefaults) for (Map.Entry<String, Object> entry : defaults.entrySet()) if (!isSet(entry.getKey())) set(entry.getKey(), entry.getValue());
        return (options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n") + super.saveToString();
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (NoSuchFileException ignored) {
        } catch (Exception e) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }
}
