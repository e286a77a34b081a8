package folia.chronantivpn.hu;

import mc.chronantivpn.hu.utils.StartUtils;

import org.bukkit.Bukkit;

public class FoliaCheck {

    public static boolean checkFolia() {
        return StartUtils.checkPlatform("io.papermc.paper.threadedregions.RegionizedServer");
    }

    /**
     * Folia's game version, e.g. "1.20.4" from "1.20.4-R0.1-SNAPSHOT"; null when not Folia.
     */
    public static String getVersion() {
        return checkFolia() ? Bukkit.getBukkitVersion().split("-")[0] : null;
    }
}
