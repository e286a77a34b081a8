// Stand-in: Bukkit's SkullMeta.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    String getOwner();
    boolean setOwner(String owner);
}
