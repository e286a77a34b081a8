package cord.chronantivpn.hu.utils;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class ShutdownUtils {

    /**
     * BungeeCord cannot disable a plugin, so its commands, listeners and tasks are removed; a second call does nothing new.
     */
    public static void shutdown() {
        final PluginManager pluginManager = ProxyServer.getInstance().getPluginManager();
        final Plugin plugin = pluginManager.getPlugin("ChronAntiVPN");
        if (plugin == null) return;
        pluginManager.unregisterCommands(plugin);
        pluginManager.unregisterListeners(plugin);
        ProxyServer.getInstance().getScheduler().cancel(plugin);
    }
}
