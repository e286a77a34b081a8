// Stand-in: Bukkit's InventoryView (what HumanEntity.openInventory returns).
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
