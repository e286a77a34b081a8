/*
 * Starts the bStats Metrics object for Main under a fixed service id. It first checks that the
 * config object and the plugin instance exist, and otherwise stops the plugin and throws.
 */
package bukkit.chronantivpn.hu.metrics;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

/**
 * Starts bStats (shaded and relocated into this package) for the plugin.
 */
public class Metrics {

    private static final int SERVICE_ID = 22283;

    public Metrics(CreateConf createConf) {
        if (createConf == null || Main.getInstance() == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("Metrics class failed to load!");
        }
        // The created object is not kept; building it is all this constructor does.
        new org.bstats.bukkit.Metrics(Main.getInstance(), SERVICE_ID);
    }
}
