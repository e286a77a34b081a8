// Stand-in: Bukkit's Material (PLAYER_HEAD matches from 1.13 on, SKULL_ITEM before).
package org.bukkit;

public enum Material {
    /**
     * No single Bukkit release has both skull constants.
     */
    AIR, PLAYER_HEAD, SKULL_ITEM, ARROW, BARRIER, EMERALD, EMERALD_BLOCK, REDSTONE_BLOCK, PAPER;

    public static Material matchMaterial(String name) {
        boolean legacy = Integer.parseInt(Bukkit.getBukkitVersion().split("[.-]")[1]) < 13;
        for (Material m : values()) if (m.name().equalsIgnoreCase(name.replaceFirst("^minecraft:", "").replace(' ', '_')) && m != (legacy ? PLAYER_HEAD : SKULL_ITEM)) return m;
        return null;
    }
}
