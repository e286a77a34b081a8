// Stand-in: Bukkit's ChatColor (colour-code helpers only).
package org.bukkit;

public enum ChatColor {
    ;

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)\u00a7[0-9A-FK-ORX]", "");
    }
}
