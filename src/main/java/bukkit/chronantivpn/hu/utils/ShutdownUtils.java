package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.Bukkit;

public class ShutdownUtils {

    /**
     * Shuts the server down when SERVER_SHUTDOWN is on, otherwise disables the plugin. A second
     * call, or one before the config is loaded, does no harm.
     */
    public static void shutdown() {
        Main main = Main.getInstance();
        if (Boolean.TRUE.equals(CacheConf.SERVER_SHUTDOWN)) Bukkit.shutdown();
        else if (main != null && main.isEnabled()) main.getServer().getPluginManager().disablePlugin(main);
    }
}
