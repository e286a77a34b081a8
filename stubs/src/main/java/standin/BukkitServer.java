// Stand-in: a Bukkit/Spigot/Paper/Folia server in one process: loads one plugin, runs a console, a main thread and async tasks.
package standin;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.*;
import com.destroystokyo.paper.event.player.PlayerHandshakeEvent;
import io.papermc.paper.threadedregions.scheduler.*;
import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.logging.*;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;

public final class BukkitServer implements Server, BukkitScheduler, PluginManager, AsyncScheduler, GlobalRegionScheduler, ProtocolManager {
    private final Set<String> ops = ConcurrentHashMap.newKeySet(), perms = ConcurrentHashMap.newKeySet();
    private final Map<String, Online> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> hooks = new CopyOnWriteArrayList<>();
    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<>();
    private final Set<Task> tasks = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final AtomicInteger pending = new AtomicInteger(), ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(job -> {
        Thread thread = new Thread(job, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<String> output = new ArrayList<>();
    private final PrintStream out = System.out, err = System.err;
    private final Logger logger = Logger.getAnonymousLogger();
    private final org.apache.logging.log4j.Logger root = LogManager.getRootLogger();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { log(message); }
        // True for every node; Bukkit's console is denied nodes whose default is false.
        public boolean hasPermission(String name) { return true; }
        public boolean isOp() { return true; }
        public String getName() { return "CONSOLE"; }
    };
    private final Thread main = new Thread(this::loop, "Server thread");
    private final String version;
    private final boolean paper, folia, online;
    private URLClassLoader loader;
    private JavaPlugin plugin;
    private volatile boolean stopped;
    private boolean closed;

    private BukkitServer(String version, boolean paper, boolean folia, boolean online) throws IOException {
        this.version = version;
        this.paper = paper;
        this.folia = folia;
        this.online = online;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        AbstractConfiguration config = new AbstractConfiguration(context, ConfigurationSource.NULL_SOURCE) {
            @Override
            protected void doConfigure() {}
        };
        AbstractAppender appender = new AbstractAppender("Console", null, null, true, Property.EMPTY_ARRAY) {
            public void append(LogEvent event) {
                StringWriter text = new StringWriter().append(event.getMessage().getFormattedMessage());
                if (event.getThrown() != null) event.getThrown().printStackTrace(new PrintWriter(text.append('\n')));
                show(text.toString());
            }
        };
        appender.start();
        config.addAppender(appender);
        config.getRootLogger().addAppender(appender, null, null);
        config.getRootLogger().setLevel(Level.INFO);
        context.setConfiguration(config);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) { root.log(record.getLevel().intValue() >= 900 ? Level.WARN : Level.INFO, new SimpleFormatter().formatMessage(record), record.getThrown()); }
            public void flush() {}
            public void close() {}
        });
        System.setOut(stream(Level.INFO));
        System.setErr(stream(Level.WARN));
        Bukkit.setServer(this);
        main.setDaemon(true);
        main.start();
    }

    /* Test harness */

    public static BukkitServer start(File pluginJarOrDir, File workDir, String version, boolean paper, boolean folia, boolean online, String... plugins) throws Exception {
        BukkitServer server = new BukkitServer(version, paper || folia, folia, online);
        server.load(pluginJarOrDir, new File(workDir, "plugins"), Arrays.asList(plugins));
        server.awaitIdle();
        return server;
    }

    private void load(File file, File dir, List<String> fakes) throws Exception {
        File bStats = new File(dir, "bStats/config.yml");
        bStats.getParentFile().mkdirs();
        if (!bStats.exists()) Files.write(bStats.toPath(), "enabled: false\n".getBytes(StandardCharsets.UTF_8));
        for (String name : fakes) {
            String yml = "name: " + name + "\nversion: '1.0'\nmain: standin.Fake\n" + (name.equals("PlugMan") ? "commands: {plugman: {}}\n" : "");
            JavaPlugin fake = new JavaPlugin() {};
            fake.init(this, new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8))), new File(dir, name), null);
            if (name.equals("PlugMan")) fake.getCommand("plugman").setExecutor((sender, command, label, args) -> {
                sender.sendMessage("PlugMan: " + String.join(" ", args) + " done");
                return true;
            });
            plugins.put(name, fake);
        }
        List<String> hidden = new ArrayList<>();
        if (!paper) hidden.add("com.destroystokyo.paper.");
        if (!folia) hidden.add("io.papermc.paper.threadedregions.");
        if (!fakes.contains("ProtocolLib")) hidden.add("com.comphenix.protocol.");
        if (!fakes.contains("AuthMe")) hidden.add("fr.xephi.authme.");
        if (!fakes.contains("nLogin")) hidden.add("com.nickuc.login.");
        loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, BukkitServer.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                for (String prefix : hidden) if (name.startsWith(prefix)) throw new ClassNotFoundException(name);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> found = findLoadedClass(name);
                    if (found == null && findResource(name.replace('.', '/') + ".class") != null) found = findClass(name);
                    return found != null ? found : super.loadClass(name, resolve);
                }
            }

            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(dir, description.getName()), file);
        plugins.put(description.getName(), plugin);
        // Plugins are enabled in insertion order, fakes first; Bukkit orders them by depend and
        // softdepend.
        callSync(Executors.callable(() -> plugins.values().forEach(each -> {
            if (!toggle(each, true)) disablePlugin(each);
        })));
    }

    public void run(String line) throws Exception {
        String[] a = line.trim().split(" +"), rest = line.split(" ", 3);
        Online player = a.length > 1 ? players.get(a[1].toLowerCase()) : null;
        if (player == null && Arrays.asList("as", "quit", "menu", "click", "login").contains(a[0])) {
            show("No player " + line);
            return;
        }
        if (a[0].equals("connect")) connect(a[1], a[2], a.length > 3 && !a[3].equals("op") ? a[3] : "play.example.com", a[a.length - 1].equals("op"));
        else if (a[0].equals("handshake")) handshake(a[1], a[2], a[3]);
        else if (a[0].equals("op")) ops.add(a[1].toLowerCase());
        else if (a[0].equals("perm")) perms.add((a[1] + " " + a[2]).toLowerCase());
        else if (a[0].equals("tab")) show("[tab] " + String.join(", ", tab(rest[1], rest.length > 2 ? rest[2] : "")));
        else if (a[0].equals("stop")) stop();
        else {
            callSync(Executors.callable(() -> {
                if (a[0].equals("as")) playerCommand(player, rest[2]);
                else if (a[0].equals("quit")) leave(player, " left the game");
                else if (a[0].equals("menu")) menu(player);
                else if (a[0].equals("click")) click(player, Integer.parseInt(a[2]));
                else if (a[0].equals("login")) login(player);
                else consoleCommand(line.trim());
            }));
            awaitIdle();
        }
    }

    public String connect(String name, String address, String hostname, boolean op) throws Exception {
        if (op) ops.add(name.toLowerCase());
        Online player = handshake(name, address, hostname);
        InetAddress ip = player.getAddress().getAddress();
        AsyncPlayerPreLoginEvent preLogin = new AsyncPlayerPreLoginEvent(name, ip, player.getUniqueId());
        pool.submit(() -> callEvent(preLogin)).get();
        String refused = preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED ? preLogin.getKickMessage() : callSync(() -> {
            PlayerLoginEvent login = new PlayerLoginEvent(player, hostname + ":25565", ip);
            callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) return login.getKickMessage();
            players.put(name.toLowerCase(), player);
            log(name + "[/" + address + ":50000] logged in");
            callEvent(new PlayerJoinEvent(player));
            return null;
        });
        if (refused != null) {
            refused = ChatColor.stripColor(refused);
            log(name + " was refused: " + refused.replace('\n', ' '));
            return refused;
        }
        awaitIdle();
        return player.isOnline() ? null : player.kickReason;
    }

    /** A client's handshake alone, as when it goes no further. */
    public Online handshake(String name, String address, String hostname) throws Exception {
        Online player = new Online(name, new InetSocketAddress(InetAddress.getByName(address), 50000));
        if (paper) callEvent(new PlayerHandshakeEvent(hostname, player.getAddress().getAddress().getHostAddress(), false));
        if (plugins.containsKey("ProtocolLib")) {
            PacketContainer packet = new PacketContainer(PacketType.Handshake.Client.SET_PROTOCOL);
            packet.getProtocols().write(0, PacketType.Protocol.LOGIN);
            packet.getStrings().write(0, hostname);
            // Every listener gets the packet whatever types it registered; ProtocolLib delivers
            // only packets in a listener's receiving whitelist.
            for (PacketListener listener : packetListeners) listener.onPacketReceiving(new PacketEvent(packet, player));
        }
        return player;
    }

    public List<String> tab(String sender, String line) throws Exception {
        return callSync(() -> {
            String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
            for (JavaPlugin each : plugins.values()) {
                PluginCommand command = each.getCommand(parts[0]);
                if (command == null || command.getTabCompleter() == null || parts.length < 2) continue;
                CommandSender who = sender.equalsIgnoreCase("console") ? console : getPlayerExact(sender);
                List<String> result = command.getTabCompleter().onTabComplete(who, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                // A null result tries the next plugin's command and ends with an empty list;
                // Bukkit falls back to the executor as completer and then to matching online
                // player names.
                if (result != null) return result;
            }
            return new ArrayList<>();
        });
    }

    public void awaitIdle() {
        long end = System.currentTimeMillis() + 30000;
        while (pending.get() > 0 && System.currentTimeMillis() < end) LockSupport.parkNanos(5000000);
    }

    public List<String> output() {
        synchronized (output) {
            List<String> lines = new ArrayList<>(output);
            output.clear();
            return lines;
        }
    }

    public boolean isPluginEnabled() { return plugin.isEnabled(); }
    public boolean isStopped() { return stopped; }

    public void stop() throws Exception {
        if (closed) return;
        closed = stopped = true;
        callSync(Executors.callable(this::disableAll));
        main.interrupt();
        pool.shutdownNow();
        loader.close();
        System.setOut(out);
        System.setErr(err);
    }

    /* Console, commands, players */

    private void loop() {
        try {
            while (true) queue.take().run();
        } catch (InterruptedException ignored) {}
    }

    private PrintStream stream(Level level) throws UnsupportedEncodingException {
        return new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            public synchronized void write(int b) {
                if (b != '\n') line.write(b);
                else {
                    root.log(level, new String(line.toByteArray(), StandardCharsets.UTF_8).replace("\r", ""));
                    line.reset();
                }
            }
        }, true, "UTF-8");
    }

    private void show(String text) {
        synchronized (output) {
            for (String line : ChatColor.stripColor(text).split("\n")) {
                out.println(line);
                output.add(line);
            }
        }
    }

    private void log(String message) { root.info(message); }

    private void consoleCommand(String line) {
        ServerCommandEvent event = new ServerCommandEvent(console, line);
        callEvent(event);
        if (!event.isCancelled()) dispatch(console, event.getCommand());
    }

    private void playerCommand(Online player, String line) {
        log(player.getName() + " issued server command: /" + line);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
        callEvent(event);
        if (!event.isCancelled()) dispatch(player, event.getMessage().substring(1));
    }

    private void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        for (JavaPlugin each : plugins.values()) {
            PluginCommand command = each.getCommand(parts[0]);
            if (command == null) continue;
            try {
                if (!each.isEnabled()) throw new IllegalStateException("plugin " + each.getName() + " is disabled");
                // A false result sends "/name" and ignores plugin.yml usage text, which Bukkit
                // would send with <command> replaced by the label.
                if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) sender.sendMessage("/" + command.getName());
            } catch (Throwable t) {
                root.error("Unhandled exception executing command '" + line + "' in plugin " + each.getName(), t);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private void leave(Online player, String why) {
        if (!players.remove(player.getName().toLowerCase(), player)) return;
        log(player.getName() + why.replace('\n', ' '));
    }

    private void menu(Online player) {
        Inventory open = player.open;
        show(open == null ? player.getName() + " has no open inventory" : "[menu of " + player.getName() + "] " + open);
        for (int slot = 0; open != null && slot < open.getSize(); slot++) if (open.getItem(slot) != null) show(slot + ": " + label(open.getItem(slot)));
    }

    private void click(Online player, int slot) {
        Inventory open = player.open;
        if (open == null) {
            menu(player);
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(player, open, slot);
        callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (event.isCancelled() || item == null) return;
        open.setItem(slot, null);
        show(player.getName() + " took " + label(item));
    }

    private static String label(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta.hasDisplayName() ? meta.getDisplayName() : item.getType().name();
        return meta.getLore() == null ? name : name + " " + meta.getLore();
    }

    private void login(Online player) {
        if (plugins.containsKey("AuthMe")) callEvent(new fr.xephi.authme.events.LoginEvent(player));
        if (plugins.containsKey("nLogin")) callEvent(new com.nickuc.login.api.events.LoginEvent(player));
    }

    private final class Online implements Player {
        private final String name;
        private final InetSocketAddress address;
        private Inventory open;
        private String kickReason;

        private Online(String name, InetSocketAddress address) {
            this.name = name;
            this.address = address;
        }

        public String getName() { return name; }
        /**
         * Always the offline-mode UUID, even when getOnlineMode is true; an online-mode server
         * uses the account's UUID.
         */
        public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
        public InetSocketAddress getAddress() { return address; }
        public boolean isOnline() { return getPlayerExact(name) == this; }
        public boolean isOp() { return ops.contains(name.toLowerCase()); }
        /**
         * Ops pass every node, even one whose plugin.yml default is false, which Bukkit denies to
         * ops too.
         */
        public boolean hasPermission(String node) { return isOp() || perms.contains((name + " " + node).toLowerCase()); }
        public void closeInventory() { open = null; }

        public void sendMessage(String message) {
            if (isOnline()) for (String line : message.split("\n")) show("[to " + name + "] " + line);
        }

        public void kickPlayer(String message) {
            if (!isPrimaryThread()) throw new IllegalStateException("Asynchronous player kick!");
            kickReason = ChatColor.stripColor(message);
            // No PlayerKickEvent or PlayerQuitEvent is fired; Bukkit fires both.
            leave(this, " was kicked: " + kickReason);
        }

        public InventoryView openInventory(Inventory inventory) {
            open = inventory;
            return () -> inventory;
        }
    }

    /* Plugins, events, packets */

    private boolean toggle(JavaPlugin each, boolean enable) {
        String verb = enable ? "Enabling" : "Disabling";
        log("[" + each.getName() + "] " + verb + " " + each.getName() + " v" + each.getDescription().getVersion());
        try {
            each.setEnabled(enable);
            return true;
        } catch (Throwable t) {
            root.error("Error occurred while " + verb.toLowerCase() + " " + each.getName() + " (Is it up to date?)", t);
            return false;
        }
    }

    private void disableAll() {
        List<Plugin> list = new ArrayList<>(plugins.values());
        Collections.reverse(list);
        for (Plugin each : list) disablePlugin(each);
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public void addPacketListener(PacketListener listener) { packetListeners.add(listener); }

    public void disablePlugin(Plugin each) {
        if (!each.isEnabled()) return;
        toggle((JavaPlugin) each, false);
        cancelTasks(each);
        hooks.removeIf(hook -> hook[0] == each);
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // Only the class's own declared methods are scanned; Bukkit also finds inherited public
        // handlers.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            // Any one-parameter method is accepted; Bukkit logs an error for a handler whose
            // parameter is not an Event.
            if (method.getAnnotation(EventHandler.class) == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            hooks.add(new Object[] {owner, listener, method});
        }
        hooks.sort(Comparator.comparing(hook -> ((Method) hook[2]).getAnnotation(EventHandler.class).priority()));
    }

    /**
     * No thread check: Bukkit throws when a synchronous event is fired off the main thread or an
     * asynchronous one on it.
     */
    public void callEvent(Event event) {
        for (Object[] hook : hooks) {
            Method method = (Method) hook[2];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(hook[1], event);
            } catch (Exception e) {
                root.error("Could not pass event " + event.getClass().getSimpleName() + " to " + ((Plugin) hook[0]).getName(), e.getCause() == null ? e : e.getCause());
            }
        }
    }

    /* Scheduler (Bukkit and Folia) */

    private final class Task implements BukkitTask, ScheduledTask, Runnable {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private Runnable body;
        private volatile boolean cancelled;

        private Task(Plugin owner, Runnable body) {
            this.owner = owner;
            this.body = body;
        }

        public void cancel() { cancelled = true; }

        public void run() {
            try {
                if (!cancelled && (owner == null || owner.isEnabled())) body.run();
            } catch (Throwable t) {
                root.warn("Task #" + id + " for " + owner.getName() + " generated an exception", t);
            } finally {
                tasks.remove(this);
                pending.decrementAndGet();
            }
        }
    }

    private Task schedule(Task task, boolean async) {
        pending.incrementAndGet();
        tasks.add(task);
        if (async) pool.execute(task);
        else queue.add(task);
        return task;
    }

    private <T> T callSync(Callable<T> job) throws Exception {
        FutureTask<T> future = new FutureTask<>(job);
        schedule(new Task(null, future), false);
        return future.get();
    }

    private Plugin notFolia(Plugin owner) {
        if (folia) throw new UnsupportedOperationException();
        return owner;
    }

    public BukkitTask runTask(Plugin owner, Runnable task) { return schedule(new Task(notFolia(owner), task), false); }
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) { return schedule(new Task(notFolia(owner), task), true); }
    public void execute(Plugin owner, Runnable run) { schedule(new Task(owner, run), false); }

    public ScheduledTask runNow(Plugin owner, Consumer<ScheduledTask> consumer) {
        Task task = new Task(owner, null);
        task.body = () -> consumer.accept(task);
        return schedule(task, true);
    }

    public void cancelTasks(Plugin owner) {
        for (Task task : tasks) if (task.owner == owner) task.cancel();
    }

    /* Server */

    public boolean getOnlineMode() { return online; }
    public String getVersion() { return "git-" + (folia ? "Folia" : paper ? "Paper" : "Spigot") + "-1 (MC: " + version + ")"; }
    public String getBukkitVersion() { return version + "-R0.1-SNAPSHOT"; }
    public String getName() { return folia ? "Folia" : paper ? "Paper" : "CraftBukkit"; }
    public BukkitScheduler getScheduler() { return this; }
    public PluginManager getPluginManager() { return this; }
    public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }
    public boolean isPrimaryThread() { return Thread.currentThread() == main; }
    public AsyncScheduler getAsyncScheduler() { return this; }
    public GlobalRegionScheduler getGlobalRegionScheduler() { return this; }
    public Logger getLogger() { return logger; }

    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            return new ArrayList<>(players.values());
        }
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted; Bukkit requires a multiple of 9 from 9 to 54.
        ItemStack[] items = new ItemStack[size];
        return new Inventory() {
            public int getSize() { return size; }
            public ItemStack getItem(int index) { return items[index]; }
            public void setItem(int index, ItemStack item) { items[index] = item; }
            public InventoryHolder getHolder() { return owner; }
            public String toString() { return title; }
        };
    }

    public void shutdown() {
        // Only queues disabling all plugins and sets stopped; nothing exits until stop() is
        // called, whereas Bukkit stops the server.
        if (stopped) return;
        stopped = true;
        schedule(new Task(null, this::disableAll), false);
    }

    /* Console program */

    public static void main(String[] args) throws Exception {
        String version = "1.20.4", fakes = "";
        File dir = new File(".");
        boolean spigot = false, folia = false, online = false;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("--version")) version = args[++i];
            else if (args[i].equals("--spigot")) spigot = true;
            else if (args[i].equals("--folia")) folia = true;
            else if (args[i].equals("--online")) online = true;
            else if (args[i].equals("--plugins")) fakes = args[++i];
            else if (args[i].equals("--dir")) dir = new File(args[++i]);
        }
        BukkitServer server = start(new File(args[args.length - 1]), dir, version, !spigot, folia, online, fakes.isEmpty() ? new String[0] : fakes.split(","));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            server.out.println("> " + line);
            try {
                server.run(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.stop();
    }
}
