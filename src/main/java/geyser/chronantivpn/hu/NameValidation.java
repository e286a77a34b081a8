package geyser.chronantivpn.hu;

import bukkit.chronantivpn.hu.Main;

import org.bukkit.plugin.Plugin;

/**
 * Bedrock players join through Geyser/Floodgate with a "." prefix and spaces made "_".
 */
public class NameValidation {

    public static boolean checkPlatform() {
        Main main = Main.getInstance();
        Plugin floodgate = main == null ? null : main.FLOODGATE;
        return floodgate != null && floodgate.isEnabled();
    }

    /**
     * With Floodgate present the name is normalised; keepPrefix false drops the Bedrock prefix.
     */
    public static String getUsername(String username, boolean keepPrefix) {
        if (username == null || !checkPlatform()) return username;
        String name = username.replace(' ', '_');
        return keepPrefix || !name.startsWith(".") ? name : name.substring(1);
    }
}
