// Stand-in: Bukkit's InventoryInteractEvent (clicker, top inventory, cancel flag).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent extends Event {
    private final HumanEntity who;
    private final Inventory inventory;
    private boolean cancel;

    /**
     * Keeps cancel as a plain flag, unlike Bukkit, which stores it as the event result DENY or
     * ALLOW.
     */
    public InventoryInteractEvent(HumanEntity who, Inventory inventory) {
        this.who = who;
        this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return inventory; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
