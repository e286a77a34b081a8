// Stand-in: Bukkit's InventoryDragEvent.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    /**
     * Bukkit builds this event from a view, both cursors and the dragged slots instead.
     */
    public InventoryDragEvent(HumanEntity who, Inventory inventory) { super(who, inventory); }
}
