// Stand-in: Bukkit's FileConfiguration, stored as YAML (SnakeYAML) in UTF-8.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.*;

public abstract class FileConfiguration extends MemorySection {
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toMap(this));
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), saveToString().getBytes(StandardCharsets.UTF_8));
    }

    public void load(File file) throws IOException {
        map.clear();
        // A missing file throws NoSuchFileException, not Bukkit's FileNotFoundException, and a
        // non-map top level loads as empty where Bukkit throws InvalidConfigurationException.
        Object data = new Yaml().load(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        if (data instanceof Map) fill(this, (Map<?, ?>) data);
    }

    private static Map<String, Object> toMap(MemorySection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) out.put(key, section.get(key) instanceof MemorySection ? toMap((MemorySection) section.get(key)) : section.get(key));
        return out;
    }

    private static void fill(MemorySection section, Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map) fill((MemorySection) section.createSection(key), (Map<?, ?>) entry.getValue());
            else section.set(key, entry.getValue());
        }
    }
}
