// Stand-in: Bukkit's JavaPlugin; the stand-in server calls init() and setEnabled().
package org.bukkit.plugin.java;

import java.io.File;
import java.util.*;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File file;
    private boolean enabled;

    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.file = file;
        for (String name : description.getCommands().keySet()) commands.put(name.toLowerCase(), new PluginCommand(name));
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    protected File getFile() { return file; }
    public final File getDataFolder() { return dataFolder; }
    public final PluginDescriptionFile getDescription() { return description; }
    public final Server getServer() { return server; }
    public final boolean isEnabled() { return enabled; }
    public final String getName() { return description.getName(); }
    /**
     * The server's logger, without the name prefix that Bukkit's PluginLogger adds.
     */
    public Logger getLogger() { return server.getLogger(); }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }
    public void onEnable() {}
    public void onDisable() {}
}
