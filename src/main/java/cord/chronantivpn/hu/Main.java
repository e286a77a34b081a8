/*
 * Enables the plugin on the BungeeCord proxy. It loads the config, then builds the shared helpers,
 * the database and its tables, the fetchers and checkers, and registers the protection command.
 * Later objects get earlier ones through constructor arguments or Main's getters, so the order in
 * onEnable matters. If the config is invalid or any step throws, an error is logged and
 * ShutdownUtils removes the plugin's commands, listeners and tasks.
 */
package cord.chronantivpn.hu;

import cord.chronantivpn.hu.commands.IPGuardCommands;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

    /**
     * Set at the start of onEnable; RandomUtils reads it directly, so it must be set before any
     * helper is built.
     */
    public ProxyServer SERVER;

    /* Classes */
    private PlatformUtils PlatformUtils;
    public PlatformUtils getPlatformUtils() {
        return PlatformUtils;
    }

    private RandomUtils RandomUtils;
    public RandomUtils getRandomUtils() {
        return RandomUtils;
    }

    private CreateUserdata CreateUserdata;
    public CreateUserdata getCreateUserdata() {
        return CreateUserdata;
    }

    private SQLDatabase SQLDatabase;
    public SQLDatabase getSQLDatabase() {
        return SQLDatabase;
    }

    private JsonFetcher JsonFetcher;
    public JsonFetcher getJsonFetcher() {
        return JsonFetcher;
    }

    private SocketFetcher SocketFetcher;
    public SocketFetcher getSocketFetcher() {
        return SocketFetcher;
    }

    private UuidFetcher UuidFetcher;
    public UuidFetcher getUuidFetcher() {
        return UuidFetcher;
    }

    private IPChecker IPChecker;
    public IPChecker getIPChecker() {
        return IPChecker;
    }

    private VPNChecker VPNChecker;
    public VPNChecker getVPNChecker() {
        return VPNChecker;
    }

    /**
     * Runs the task on the proxy scheduler's async pool, owned by this plugin, so ShutdownUtils
     * can cancel it.
     */
    public void runAsync(Runnable task) {
        SERVER.getScheduler().runAsync(this, task);
    }

    @Override
    public void onEnable() {
        SERVER = this.getProxy();
        try {
            // A false return stops setup before any helper exists, so the getters return null and
            // onDisable skips the database.
            if (!CacheConf.load(this.getDataFolder(), this.getClass())) {
                this.error("&cError! &cChronAntiVPN config file is invalid!");
                return;
            }

            // RandomUtils is built first, because its constructor reads SERVER.
            this.RandomUtils = new RandomUtils(this);
            this.CreateUserdata = new CreateUserdata(this);
            this.PlatformUtils = new PlatformUtils(this);

            /* Database */
            this.SQLDatabase = new SQLDatabase(this.PlatformUtils, CacheConf.DB_HOSTNAME, CacheConf.DB_PORT, CacheConf.DB_DATABASE, CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
            // Tables are set up only when checkDisconnect returns false; otherwise the database
            // object is kept but never initialised.
            if (!this.SQLDatabase.checkDisconnect()) this.SQLDatabase.initializeDatabaseTables();

            this.JsonFetcher = new JsonFetcher(this.PlatformUtils);
            this.SocketFetcher = new SocketFetcher(this.PlatformUtils);
            this.IPChecker = new IPChecker(this.PlatformUtils);
            // VPNChecker is built on the JsonFetcher, so the fetcher has to exist first.
            this.VPNChecker = new VPNChecker(this.JsonFetcher);
            final ProxyConfig config = SERVER.getConfig();
            // Online mode is treated as false when the proxy has no config object.
            this.UuidFetcher = new UuidFetcher(this.PlatformUtils, config != null && config.isOnlineMode());

            /* Protection command */
            SERVER.getPluginManager().registerCommand(this, new IPGuardCommands(this, "protection"));

            ConsoleUtils.sendInfo("ChronAntiVPN", "&aChronAntiVPN has started successfully! &8(&fVersion: &a" + this.getDescription().getVersion() + "&8)");
        } catch (Exception ex) {
            ex.printStackTrace();
            this.error("&4INFO! &cChronAntiVPN has started unsuccessfully!");
        }
    }

    @Override
    public void onDisable() {
        /* Closing database */
        if (this.SQLDatabase != null) this.SQLDatabase.closeConnection();
    }

    /**
     * Logs the message first, then calls shutdown.
     */
    private void error(String error) {
        ConsoleUtils.sendError(error);
        ShutdownUtils.shutdown();
    }
}
