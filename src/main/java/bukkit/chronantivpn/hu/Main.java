/*
 * Starts and stops the plugin. onEnable first runs initialize, which caches server handles, looks
 * up optional plugins, detects Folia and, on 1.6/1.7 servers, checks that Gson and Log4j classes
 * are available. It then checks the server version range, the plugin description and the jar size.
 * Next, enableClasses builds the shared helpers in dependency order, registers listeners and the
 * five commands, and prints a banner. Other classes reach the shared objects through getInstance
 * and the getters. A failure at any step logs an error and calls ShutdownUtils.shutdown. onDisable
 * closes the database, cancels tasks and prints a banner.
 */
package bukkit.chronantivpn.hu;

import bukkit.chronantivpn.hu.authfixer.AuthMeFixer;
import bukkit.chronantivpn.hu.authfixer.NickucAuthFixer;
import bukkit.chronantivpn.hu.commands.AddressLimiterCommands;
import bukkit.chronantivpn.hu.commands.BlacklistCommands;
import bukkit.chronantivpn.hu.commands.DefaultCommands;
import bukkit.chronantivpn.hu.commands.IPCheckerCommands;
import bukkit.chronantivpn.hu.commands.IPGuardCommands;
import bukkit.chronantivpn.hu.consolefilter.ConsoleFilter;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.kick.CustomKickMethods;
import bukkit.chronantivpn.hu.kick.HostnameKickMethods;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.kick.PaperHostnameKickMethods;
import bukkit.chronantivpn.hu.kick.ProtocolHostnameKickMethods;
import bukkit.chronantivpn.hu.listener.AntiCommands;
import bukkit.chronantivpn.hu.listener.AntiVPN;
import bukkit.chronantivpn.hu.menu.LockMenu;
import bukkit.chronantivpn.hu.metrics.Metrics;
import bukkit.chronantivpn.hu.tab.AddressLimiterTab;
import bukkit.chronantivpn.hu.tab.BlacklistTab;
import bukkit.chronantivpn.hu.tab.DefaultTab;
import bukkit.chronantivpn.hu.tab.IPCheckerTab;
import bukkit.chronantivpn.hu.tab.IPGuardTab;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import folia.chronantivpn.hu.FoliaCheck;
import folia.chronantivpn.hu.FoliaPlatformUtils;

import java.io.File;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.UpdateChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.DownloaderUtils;
import mc.chronantivpn.hu.utils.MillisecondsUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;
import mc.chronantivpn.hu.utils.StartUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

@SuppressWarnings("static-access")
public class Main extends JavaPlugin {

    /**
     * Static handle to the running instance, assigned as the first step of initialize; it is null
     * before onEnable runs, and getInstance simply returns it.
     */
    public static Main MAIN;
    /**
     * These handles are filled only by initialize, in declaration order, and onEnable continues
     * only if none came back null. Code that runs after a successful start can therefore read them
     * directly.
     */
    public File FILE;
    public File DATA_FOLDER;
    public Class<?> CLASS;
    public Server SERVER;
    public BukkitScheduler SCHEDULER;
    public PluginManager PLUGIN_MANAGER;
    public Boolean ONLINE_MODE;
    public PluginDescriptionFile DESCRIPTION;
    public String SERVER_VERSION;

    /* Plugins */
    public Plugin FLOODGATE;
    /**
     * Like FLOODGATE, each of these is null when the named plugin is not installed, so
     * enableClasses and hostnameChecker test for null and isEnabled before relying on one.
     */
    public Plugin NLOGIN;
    public Plugin AUTH_ME;
    public Plugin PROTOCOL_LIB;
    public Plugin PLUGMAN;

    /**
     * Set once in initialize from FoliaCheck and false until then; enableClasses reads it to skip
     * the LockMenu listener on Folia.
     */
    public static boolean CHECK_FOLIA;
    public static boolean checkFolia() {
        return CHECK_FOLIA;
    }

    public static Main getInstance() {
        return MAIN;
    }

    /**
     * Each assignment sits inside its own test, so the first null result stops the chain and
     * returns false; onEnable then reports the failure and shuts down. The order matters because
     * later steps read earlier fields, for example SCHEDULER and PLUGIN_MANAGER need SERVER.
     */
    private boolean initialize() {
        if ((MAIN = this) == null) return false;
        if ((FILE = this.getFile()) == null) return false;
        if ((DATA_FOLDER = this.getDataFolder()) == null) return false;
        if ((CLASS = this.getClass()) == null) return false;
        if ((SERVER = this.getServer()) == null) return false;
        if ((SCHEDULER = SERVER.getScheduler()) == null) return false;
        if ((PLUGIN_MANAGER = SERVER.getPluginManager()) == null) return false;
        if ((ONLINE_MODE = SERVER.getOnlineMode()) == null) return false;
        if ((DESCRIPTION = this.getDescription()) == null) return false;
        // getServerVersion reads SERVER, so this must stay after SERVER is assigned.
        if ((SERVER_VERSION = this.getServerVersion()) == null) return false;

        /* Plugin Manager Plugins */
        FLOODGATE = PLUGIN_MANAGER.getPlugin("floodgate");
        NLOGIN = PLUGIN_MANAGER.getPlugin("nLogin");
        AUTH_ME = PLUGIN_MANAGER.getPlugin("AuthMe");
        PROTOCOL_LIB = PLUGIN_MANAGER.getPlugin("ProtocolLib");
        PLUGMAN = PLUGIN_MANAGER.getPlugin("PlugMan");

        // Must be set before enableClasses runs, because that method reads the flag when deciding
        // whether to register LockMenu.
        CHECK_FOLIA = FoliaCheck.checkFolia();

        // The match is by prefix, so "1.7.10" also qualifies. For each library, checkDependency
        // gets a class name to look for, a jar path under the data folder and a URL. The first
        // false result aborts initialization.
        if (isValidVersion(SERVER_VERSION, "1.6", "1.7")) {
            if (!DownloaderUtils.checkDependency(DATA_FOLDER, CLASS, "com.google.gson.Gson",
                    "libs/gson-2.8.8.jar", "https://repo1.maven.org/maven2/com/google/code/gson/gson/2.8.8/gson-2.8.8.jar"
            )) return false;

            if (!DownloaderUtils.checkDependency(DATA_FOLDER, CLASS, "org.apache.logging.log4j.core.Filter",
                    "libs/log4j-core-2.17.1.jar", "https://repo1.maven.org/maven2/org/apache/logging/log4j/log4j-core/2.17.1/log4j-core-2.17.1.jar"
            )) return false;

            if (!DownloaderUtils.checkDependency(DATA_FOLDER, CLASS, "org.apache.logging.log4j.LogManager",
                    "libs/log4j-api-2.17.1.jar", "https://repo1.maven.org/maven2/org/apache/logging/log4j/log4j-api/2.17.1/log4j-api-2.17.1.jar"
            )) return false;
        }

        return true;
    }

    /* Classes */
    private TaskUtils TaskUtils;
    /**
     * This getter and the ones below return fields that stay null until enableClasses assigns
     * them. If startup stops early, the fields it had not reached yet remain null.
     */
    public TaskUtils getTaskUtils() {
        return TaskUtils;
    }

    private CreateConf CreateConf;
    public CreateConf getCreateConf() {
        return CreateConf;
    }

    private RandomUtils RandomUtils;
    public RandomUtils getRandomUtils() {
        return RandomUtils;
    }

    private CreateUserdata CreateUserdata;
    public CreateUserdata getCreateUserdata() {
        return CreateUserdata;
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

    private AddressLimiterChecker AddressLimiterChecker;
    public AddressLimiterChecker getAddressLimiterChecker() {
        return AddressLimiterChecker;
    }

    private DiscordNotification DiscordNotification;
    public DiscordNotification getDiscordNotification() {
        return DiscordNotification;
    }

    private PlatformUtils PlatformUtils;
    public PlatformUtils getPlatformUtils() {
        return PlatformUtils;
    }

    private KickMethods KickMethods;
    public KickMethods getKickMethods() {
        return KickMethods;
    }

    private CustomKickMethods CustomKickMethods;
    public CustomKickMethods getCustomKickMethods() {
        return CustomKickMethods;
    }

    private SQLDatabase SQLDatabase;
    public SQLDatabase getSQLDatabase() {
        return SQLDatabase;
    }

    private UpdateChecker UpdateChecker;
    public UpdateChecker getUpdateChecker() {
        return UpdateChecker;
    }

    /* Commands */
    private AddressLimiterCommands AddressLimiterCommands;
    /**
     * Each command field is assigned only when the matching command is declared, so after a failed
     * start the later ones stay null.
     */
    public AddressLimiterCommands getAddressLimiterCommands() {
        return AddressLimiterCommands;
    }

    private BlacklistCommands BlacklistCommands;
    public BlacklistCommands getBlacklistCommands() {
        return BlacklistCommands;
    }

    private DefaultCommands DefaultCommands;
    public DefaultCommands getDefaultCommands() {
        return DefaultCommands;
    }

    private IPCheckerCommands IPCheckerCommands;
    public IPCheckerCommands getIPCheckerCommands() {
        return IPCheckerCommands;
    }

    private IPGuardCommands IPGuardCommands;
    public IPGuardCommands getIPGuardCommands() {
        return IPGuardCommands;
    }
    /* Commands */

    private void enableConsole(long startTime) {
        // Prints the startup banner. The time shown is the milliseconds elapsed since startTime,
        // which onEnable captured before initialize, so all startup checks are included. Name,
        // version, authors and main class come from DESCRIPTION.
        ConsoleUtils.sendInfo(
                "&2INFO! &aChronAntiVPN has started successfully! &8(&c" + MillisecondsUtils.getMilliseconds(startTime) + "&fms&8)\n" +
                        "&f                &f\n" +
                        "&2░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                        "&2██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &a" + DESCRIPTION.getName() + "\n" +
                        "&2███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &a" + DESCRIPTION.getVersion() + "\n" +
                        "&2██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &a" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                        "&2██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &a" + DESCRIPTION.getMain() + "\n" +
                        "&2╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                        "&f                &f"
                );
    }

    /**
     * Called from onDisable. After printing the shutdown banner it hands over to serverShutdown,
     * which decides from the cached config whether to call ShutdownUtils.
     */
    private void disableConsole() {
        ConsoleUtils.sendInfo("&4INFO! &cChronAntiVPN has shutdown successfully!\n" +
                "&f                &f\n" +
                "&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain() + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f"
                );
        serverShutdown();
    }

    /**
     * Public, and used by the catch in enableClasses. A null exception prints only the banner;
     * otherwise the stack trace follows. Both cases end in ShutdownUtils.shutdown.
     */
    public void errorConsole(Exception exception) {
        ConsoleUtils.sendError("&4INFO! &cChronAntiVPN has started unsuccessfully!\n" +
                "&f                &f\n" +
                "&4░█████╗░███╗░░██╗████████╗██╗██╗░░░██╗██████╗░███╗░░██╗\n" +
                "&4██╔══██╗████╗░██║╚══██╔══╝██║██║░░░██║██╔══██╗████╗░██║ &fName: &c" + DESCRIPTION.getName() + "\n" +
                "&4███████║██╔██╗██║░░░██║░░░██║╚██╗░██╔╝██████╔╝██╔██╗██║ &fVersion: &c" + DESCRIPTION.getVersion() + "\n" +
                "&4██╔══██║██║╚████║░░░██║░░░██║░╚████╔╝░██╔═══╝░██║╚████║ &fAuthor: &c" + String.join(", ", DESCRIPTION.getAuthors()) + "\n" +
                "&4██║░░██║██║░╚███║░░░██║░░░██║░░╚██╔╝░░██║░░░░░██║░╚███║ &fMain: &c" + DESCRIPTION.getMain() + "\n" +
                "&4╚═╝░░╚═╝╚═╝░░╚══╝░░░╚═╝░░░╚═╝░░░╚═╝░░░╚═╝░░░░░╚═╝░░╚══╝\n" +
                "&f                &f"
        );

        if (exception != null) exception.printStackTrace();

        ShutdownUtils.shutdown();
    }

    /**
     * Builds the runtime objects in dependency order and returns false at the first failed step.
     * TaskUtils and RandomUtils come first, then the config check and userdata files, then
     * PlatformUtils, which the database, fetchers, IPChecker and notifier all receive. Any
     * exception goes to errorConsole, which shuts down, and the method returns false.
     */
    private boolean enableClasses() {
        try {
            this.TaskUtils = new TaskUtils(MAIN); /* Creating plugin async task scheduler */
            this.RandomUtils = new RandomUtils(MAIN); /* Random Utils */

            this.CreateConf = new CreateConf(MAIN);
            // A failed config check returns false without calling error here, so only onEnable's
            // early return follows.
            if (!this.CreateConf.checkValidConf()) return false; /* Check Bukkit/ChronAntiVPN plugin config file */

            this.CreateUserdata = new CreateUserdata(MAIN);
            if (!this.CreateUserdata.createUserdata()) {
                this.error("&cError! &cUser data file creation failed!");
                return false;
            }
            if (!this.CreateUserdata.createUuiddata()) {
                this.error("&cError! &cUuid data file creation failed!");
                return false;
            }
            if (!this.CreateUserdata.createProtection()) {
                this.error("&cError! &cProtection data file creation failed!");
                return false;
            }
            // Runs only after all three data files were created successfully.
            this.CreateUserdata.initializeUserdata();

            /* Platform Utilities */
            this.PlatformUtils = new PlatformUtils(MAIN);

            /* Database */
            this.SQLDatabase = new SQLDatabase(this.PlatformUtils, CacheConf.DB_HOSTNAME, CacheConf.DB_PORT, CacheConf.DB_DATABASE, CacheConf.DB_USERNAME, CacheConf.DB_PASSWORD);
            // Tables are set up only when checkDisconnect reports false; otherwise startup
            // continues without that step.
            if (!this.SQLDatabase.checkDisconnect()) this.SQLDatabase.initializeDatabaseTables();

            /* Socket Fetcher */
            this.SocketFetcher = new SocketFetcher(this.PlatformUtils);

            /* Json Fetcher */
            this.JsonFetcher = new JsonFetcher(this.PlatformUtils);
            // ONLINE_MODE is passed in, so UUID lookup can depend on whether the server
            // authenticates players.
            this.UuidFetcher = new UuidFetcher(this.PlatformUtils, this.ONLINE_MODE);

            // VPNChecker takes the JsonFetcher built just above, so these two lines must keep
            // their order.
            this.VPNChecker = new VPNChecker(this.JsonFetcher);
            this.IPChecker = new IPChecker(this.PlatformUtils);
            this.AddressLimiterChecker = new AddressLimiterChecker();
            this.DiscordNotification = new DiscordNotification(this.PlatformUtils);
            this.CustomKickMethods = new CustomKickMethods(MAIN);
            this.KickMethods = new KickMethods(MAIN);

            // Starting console filter
            new ConsoleFilter(); // Creating hidden console filter

            // Hostname checker
            this.hostnameChecker();

            // Starting checker
            this.UpdateChecker = new UpdateChecker(this.PlatformUtils, this.JsonFetcher);

            // Exactly one join listener is registered. NLOGIN wins over AUTH_ME, and AntiVPN is
            // used only when neither is enabled. For example, with both NLOGIN and AUTH_ME
            // enabled, only NickucAuthFixer is registered.
            if (NLOGIN != null && NLOGIN.isEnabled()) PLUGIN_MANAGER.registerEvents(new NickucAuthFixer(MAIN), MAIN);
            else if (AUTH_ME != null && AUTH_ME.isEnabled()) PLUGIN_MANAGER.registerEvents(new AuthMeFixer(MAIN), MAIN);
            else PLUGIN_MANAGER.registerEvents(new AntiVPN(MAIN), MAIN);

            // AntiCommands is registered only when PLUGMAN is present and enabled.
            if (PLUGMAN != null && PLUGMAN.isEnabled()) PLUGIN_MANAGER.registerEvents(new AntiCommands(MAIN), MAIN);

            // LockMenu is skipped on 1.6/1.7 servers and on Folia, and registered everywhere else.
            if (!isValidVersion(SERVER_VERSION, "1.6", "1.7") && !CHECK_FOLIA) PLUGIN_MANAGER.registerEvents(new LockMenu(), MAIN);

            /* ChronAntiVPN default commands */
            PluginCommand chronantivpn = this.getCommand("chronantivpn");
            // getCommand returns null when the command is not declared in the plugin description.
            // Each of the five blocks sets both the executor and the tab completer, and a missing
            // command stops startup through error.
            if (chronantivpn != null) {
                this.DefaultCommands = new DefaultCommands(MAIN);
                chronantivpn.setExecutor(this.DefaultCommands);
                chronantivpn.setTabCompleter(new DefaultTab(MAIN));
            } else {
                this.error("&cError! &c/chronantivpn command not found!");
                return false;
            }

            /* Address limiter command */
            PluginCommand addresslimiter = this.getCommand("addresslimiter");
            if (addresslimiter != null) {
                this.AddressLimiterCommands = new AddressLimiterCommands(MAIN);
                addresslimiter.setExecutor(this.AddressLimiterCommands);
                addresslimiter.setTabCompleter(new AddressLimiterTab(MAIN));
            } else {
                this.error("&cError! &c/addresslimiter command not found!");
                return false;
            }

            /* Checker command */
            PluginCommand checker = this.getCommand("checker");
            if (checker != null) {
                this.IPCheckerCommands = new IPCheckerCommands(MAIN);
                checker.setExecutor(this.IPCheckerCommands);
                checker.setTabCompleter(new IPCheckerTab(MAIN));
            } else {
                this.error("&cError! &c/checker command not found!");
                return false;
            }

            /* Blacklist command */
            PluginCommand blacklist = this.getCommand("blacklist");
            if (blacklist != null) {
                this.BlacklistCommands = new BlacklistCommands(MAIN);
                blacklist.setExecutor(this.BlacklistCommands);
                blacklist.setTabCompleter(new BlacklistTab(MAIN));
            } else {
                this.error("&cError! &c/blacklist command not found!");
                return false;
            }

            /* Protection command */
            PluginCommand protection = this.getCommand("protection");
            if (protection != null) {
                this.IPGuardCommands = new IPGuardCommands(MAIN);
                protection.setExecutor(this.IPGuardCommands);
                protection.setTabCompleter(new IPGuardTab(MAIN));
            } else {
                this.error("&cError! &c/protection command not found!");
                return false;
            }

            // Runs only after every command is wired, so a failed start never triggers the update
            // check.
            this.UpdateChecker.getVersionChecker(null, FoliaPlatformUtils.getName(), 113659); // Plugin update check
            new Metrics(CreateConf); // Starting metrics

            return true;
        } catch (Exception ex) {
            this.errorConsole(ex);
        }
        return false;
    }

    /**
     * Runs only when HOSTNAME_ENABLED is set and registers at most one hostname listener,
     * returning at the first match. The order is: the handshake event class on 1.9 to 1.21, then
     * HostnameKickMethods on 1.21.4/1.21.5, then ProtocolHostnameKickMethods on 1.8 with
     * PROTOCOL_LIB enabled. Because "1.21.4" also matches the "1.21" prefix, HostnameKickMethods
     * is chosen only when the handshake class is absent.
     */
    private void hostnameChecker() {
        if (CacheConf.HOSTNAME_ENABLED) {
            boolean CHECK_HANDSHAKE_EVENT = false;
            boolean CHECK_PLAYER_LOGIN_EVENT = false;

            /* Server version */
            final boolean CHECK_PAPER_VERSION = this.isValidVersion(this.SERVER_VERSION, "1.9", "1.10", "1.11", "1.12", "1.13", "1.14", "1.15", "1.16", "1.17", "1.18", "1.19", "1.20", "1.21");
            // The "1.8" prefix makes ProtocolLib the only route for 1.8.x, since the handshake
            // branch refuses 1.8 with a warning.
            final boolean CHECK_PROTOCOL_LIB_VERSION = this.isValidVersion(this.SERVER_VERSION, "1.8");
            final boolean CHECK_VERSION = this.isValidVersion(this.SERVER_VERSION, "1.21.4", "1.21.5");

            /* Hostname blacklist */
            if (CHECK_PROTOCOL_LIB_VERSION || CHECK_PAPER_VERSION) {
                // checkPlatform is given a class name and decides from it whether this platform
                // offers the handshake event. On 1.8 that branch only prints a warning and falls
                // through.
                if (StartUtils.checkPlatform("com.destroystokyo.paper.event.player.PlayerHandshakeEvent")) {
                    if (CHECK_PAPER_VERSION) {
                        PLUGIN_MANAGER.registerEvents(new PaperHostnameKickMethods(MAIN), MAIN);
                        CHECK_HANDSHAKE_EVENT = true;
                        ConsoleUtils.sendInfo("ChronAntiVPN", "&aPaper handshake event detected! &8(&cServer hostname blacklist&8)");
                        return;
                    } else { ConsoleUtils.sendWarn("ChronAntiVPN", "&cPaper server detected, use ProtocolLib for 1.8! &8(&5Server hostname blacklist&8)"); }
                }

                if (!CHECK_HANDSHAKE_EVENT && CHECK_VERSION) {
                    PLUGIN_MANAGER.registerEvents(new HostnameKickMethods(MAIN), MAIN);
                    CHECK_PLAYER_LOGIN_EVENT = true;
                    ConsoleUtils.sendInfo("ChronAntiVPN", "&aThe server detected version " + this.SERVER_VERSION + "! &8(&cServer hostname blacklist&8)");
                    return;
                }

                // Example: a 1.8.8 server that has the handshake class and PROTOCOL_LIB enabled
                // first gets the warning above, skips the version branch, and then registers
                // ProtocolHostnameKickMethods here.
                if (!CHECK_PLAYER_LOGIN_EVENT && !CHECK_HANDSHAKE_EVENT && PROTOCOL_LIB != null && PROTOCOL_LIB.isEnabled()) {
                    if (CHECK_PROTOCOL_LIB_VERSION) {
                        PLUGIN_MANAGER.registerEvents(new ProtocolHostnameKickMethods(MAIN), MAIN);
                        ConsoleUtils.sendInfo("ChronAntiVPN", "&aProtocolLib handshake event detected! &8(&cServer hostname blacklist&8)");
                        return;
                    } else { ConsoleUtils.sendWarn("ChronAntiVPN", "&cUse ProtocolLib on a version above 1.8 - use Paper instead! &8(&5Server hostname blacklist&8)"); }
                }

                // Reached only when no listener was registered, so it can follow one of the
                // earlier warnings, giving two warnings.
                ConsoleUtils.sendWarn("ChronAntiVPN", "&cServer does not use ProtocolLib or Paper! &8(&5Server hostname blacklist&8)");
            } else { ConsoleUtils.sendWarn("ChronAntiVPN", "&cServer version is too old (below 1.8) - this feature is unavailable! &8(&5Server hostname blacklist&8)"); }
        }
    }

    /**
     * Prefers the version reported by FoliaCheck and falls back to the server's own string. It
     * keeps the text between "(MC: " and the next ")", so "abc-123 (MC: 1.20.4)" gives "1.20.4".
     * Without that marker the split has no second part and throws, and the whole string is
     * returned unchanged.
     */
    public String getServerVersion() {
        String version = FoliaCheck.getVersion();
        if (version == null) version = SERVER.getVersion();
        try {
            return version.split("\\(MC: ")[1].split("\\)")[0];
        } catch (Exception ignored) {}
        return version;
    }

    /**
     * Returns true when currentVersion starts with any listed prefix, and false for an empty list.
     * The match is by prefix, so "1.20.4" matches "1.20"; this is why lists name "1.10" to "1.22"
     * explicitly rather than relying on shorter prefixes.
     */
    public boolean isValidVersion(String currentVersion, String... versions) {
        for (final String version : versions) {
            if (currentVersion.startsWith(version)) return true;
        }
        return false;
    }

    @SuppressWarnings("SameParameterValue")
    private boolean isValidVersion(String currentVersion) {
        return this.isValidVersion(currentVersion, "1.6", "1.7", "1.8", "1.9", "1.10", "1.11", "1.12", "1.13", "1.14", "1.15", "1.16", "1.17", "1.18", "1.19", "1.20", "1.21", "1.22");
    }

    @Override
    public void onEnable() {
        // Captured before any check so the banner's timing covers the whole startup.
        final long startTime = System.currentTimeMillis(); // Plugin startup time measurement

        /* Initialize variables */
        if (!this.initialize()) {
            // error calls ShutdownUtils.shutdown, and the return keeps the rest of onEnable from
            // using fields that may be null.
            this.error("&cError! &cChronAntiVPN initialize not successful!");
            return;
        }

        // Uses the version string that initialize just cached, so it must come after initialize.
        if (!this.isValidVersion(this.SERVER_VERSION)) { // Server version check
            this.error("&cError! &cInvalid server version! &8(&5" + this.SERVER_VERSION + "&8)");
            return;
        }

        if (!StartUtils.isValidDescription()) { // Plugin description check
            this.error("&cError! &cInvalid description!");
            return;
        }

        // The size comes back from StartUtils in KB, and isValidFileSize decides whether that
        // value is acceptable; the value is shown in the error.
        final long fileSizeInKB = StartUtils.getFileSize(); // Plugin file size check
        if (!StartUtils.isValidFileSize(fileSizeInKB)) {
            this.error("&cError! &cThe server could be infected with a virus, the file size has increased! &8(&5" + fileSizeInKB + "&8)");
            return;
        }

        /* Plugin starting */
        if (!this.enableClasses()) return;

        /* Server console starting info */
        this.enableConsole(startTime);
    }

    /**
     * Each step is guarded by a null check because enableClasses may have stopped before creating
     * the database or task helper.
     */
    @Override
    public void onDisable() {
        /* Closing database */
        if (this.SQLDatabase != null) this.SQLDatabase.closeConnection();

        /* Stopping tasks */
        if (this.TaskUtils != null) this.TaskUtils.cancelAllTasks();

        // The banner reads DESCRIPTION, which initialize sets.
        this.disableConsole();
    }

    /**
     * PLUGIN_DISABLED is a Boolean, so a null value counts as false and no shutdown happens.
     */
    private void serverShutdown() {
        final Boolean disabled = CacheConf.PLUGIN_DISABLED;
        if (disabled != null && disabled) ShutdownUtils.shutdown();
    }

    /**
     * Logs the message and then shuts down. Callers return right after calling it, so startup does
     * not continue.
     */
    private void error(String error) {
        ConsoleUtils.sendError(error);
        ShutdownUtils.shutdown();
    }
}
