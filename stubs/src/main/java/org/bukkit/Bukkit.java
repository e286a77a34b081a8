// Stand-in: Bukkit's static facade over the running Server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.*;
import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    /**
     * Allows the server to be replaced; Bukkit throws UnsupportedOperationException when a server
     * is already set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static Server getServer() { return server; }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static String getName() { return server.getName(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static void shutdown() { server.shutdown(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static AsyncScheduler getAsyncScheduler() { return server.getAsyncScheduler(); }
    public static GlobalRegionScheduler getGlobalRegionScheduler() { return server.getGlobalRegionScheduler(); }
}
