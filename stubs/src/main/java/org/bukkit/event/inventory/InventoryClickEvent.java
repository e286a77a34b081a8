// Stand-in: Bukkit's InventoryClickEvent (raw slots below the size are the top inventory).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot) {
        super(who, inventory);
        this.rawSlot = rawSlot;
    }

    public ItemStack getCurrentItem() { return rawSlot >= 0 && rawSlot < getInventory().getSize() ? getInventory().getItem(rawSlot) : null; }
    public int getRawSlot() { return rawSlot; }
}
