// Stand-in: Bukkit's Server (implemented by standin.BukkitServer).
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.Collection;
import java.util.logging.Logger;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    boolean getOnlineMode();
    String getVersion();
    String getBukkitVersion();
    String getName();
    Collection<? extends Player> getOnlinePlayers();
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    Player getPlayerExact(String name);
    void shutdown();
    boolean isPrimaryThread();
    Inventory createInventory(InventoryHolder owner, int size, String title);
    AsyncScheduler getAsyncScheduler();
    GlobalRegionScheduler getGlobalRegionScheduler();
    Logger getLogger();
}
