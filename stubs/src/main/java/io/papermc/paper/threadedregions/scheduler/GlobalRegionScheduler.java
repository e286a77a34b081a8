// Stand-in: Folia's GlobalRegionScheduler.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface GlobalRegionScheduler {
    void execute(Plugin plugin, Runnable run);
    void cancelTasks(Plugin plugin);
}
