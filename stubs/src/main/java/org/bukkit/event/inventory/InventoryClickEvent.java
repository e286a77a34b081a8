// Stand-in: Bukkit's InventoryClickEvent (raw slots below the size are the top inventory).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot) {
        super(who, inventory);
        this.rawSlot = rawSlot;
    }

    public Inventory getClickedInventory() { return rawSlot >= 0 && rawSlot < getInventory().getSize() ? getInventory() : null; }
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : getInventory().getItem(rawSlot); }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return rawSlot; }
}
