// Stand-in: Bukkit's ItemStack; getItemMeta hands out a copy (a SkullMeta for skulls).
package org.bukkit.inventory;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.inventory.meta.*;

public class ItemStack {
    private final Material type;
    private Meta meta;

    public ItemStack(Material type) { this(type, 1, (short) 0); }

    /**
     * Amount and damage are dropped; Bukkit keeps both.
     */
    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        meta = type == Material.PLAYER_HEAD || type == Material.SKULL_ITEM ? new Skull() : new Meta();
    }

    public Material getType() { return type; }
    public ItemMeta getItemMeta() { return meta.copy(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    private static class Meta implements ItemMeta, Cloneable {
        private String name;
        private List<String> lore;

        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public boolean hasDisplayName() { return name != null && !name.isEmpty(); }
        public List<String> getLore() { return lore; }
        public void setLore(List<String> lore) { this.lore = lore; }

        Meta copy() {
            try {
                // A shallow clone, so copies share one lore list; Bukkit copies the list.
                return (Meta) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class Skull extends Meta implements SkullMeta {
        private String owner;

        public boolean setOwner(String owner) {
            this.owner = owner;
            return true;
        }
    }
}
