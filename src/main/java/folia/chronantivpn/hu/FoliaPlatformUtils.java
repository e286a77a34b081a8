package folia.chronantivpn.hu;

import org.bukkit.Bukkit;

public class FoliaPlatformUtils {

    /**
     * The name of the server platform the plugin runs on.
     */
    public static String getName() {
        return FoliaCheck.checkFolia() ? "Folia" : Bukkit.getName();
    }
}
