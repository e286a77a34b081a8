// Stand-in: Bukkit's PluginDescriptionFile, read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.*;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<?, ?> map;

    public PluginDescriptionFile(InputStream stream) { map = new Yaml().load(stream); }
    /**
     * Missing keys give the text "null" here; Bukkit rejects such a plugin.yml with
     * InvalidDescriptionException.
     */
    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.get("version")); }
    public String getMain() { return String.valueOf(map.get("main")); }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List) for (Object author : (List<?>) map.get("authors")) authors.add(String.valueOf(author));
        return authors;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return map.get("commands") instanceof Map ? (Map<String, Map<String, Object>>) map.get("commands") : new HashMap<>();
    }
}
