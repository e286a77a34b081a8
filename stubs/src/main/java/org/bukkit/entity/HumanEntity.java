// Stand-in: Bukkit's HumanEntity (inventory part).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.*;

public interface HumanEntity extends CommandSender {
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
}
