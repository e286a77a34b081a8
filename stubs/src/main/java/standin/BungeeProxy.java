// Stand-in: a console BungeeCord proxy on the real bungeecord-api that loads plugins with the real PluginManager; no network.
package standin;

import java.io.*;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.*;
import java.util.logging.*;

import net.md_5.bungee.api.*;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.*;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.*;
import net.md_5.bungee.api.scheduler.*;

/** Console lines: a command, connect <name> <address> [perm ...], as <name> <line>, tab <name|console> <line>, stop. */
public class BungeeProxy extends ProxyServer {

    private static final String ACK = "#standin-ack#";

    private final Map<String, ProxiedPlayer> players = new ConcurrentHashMap<>();
    private final File workDir;
    private final Logger logger = Logger.getLogger("BungeeProxy");
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, Collections.emptyList());
    /**
     * Every ProxyConfig method answers 0, false or null in this stub, whereas BungeeCord returns
     * the values read from its configuration file.
     */
    private final ProxyConfig config = (ProxyConfig) Proxy.newProxyInstance(ProxyConfig.class.getClassLoader(), new Class<?>[]{ProxyConfig.class}, (p, m, a) -> zero(m.getReturnType()));
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(4);
    private final Map<Integer, ScheduledTask> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private PluginManager pluginManager;
    /* Harness side */
    private Process process;
    private PrintStream input;
    private final List<String> lines = new ArrayList<>();
    private final Semaphore acks = new Semaphore(0);

    private BungeeProxy(File workDir) {
        this.workDir = workDir;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, "UTF-8"));
        boolean dir = args.length > 1 && args[0].equals("--dir");
        if (args.length != (dir ? 3 : 1)) {
            System.out.println("Usage: java standin.BungeeProxy [--dir workdir] <plugin jar>");
            return;
        }
        BungeeProxy proxy = new BungeeProxy(new File(dir ? args[1] : "bungee"));
        setInstance(proxy);
        File plugin = new File(args[dir ? 2 : 0]), plugins = proxy.getPluginsFolder();
        plugins.mkdirs();
        File jar = new File(plugins, plugin.isDirectory() ? "plugin.jar" : plugin.getName());
        if (!plugin.isDirectory()) Files.copy(plugin.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        else try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (Path path : (Iterable<Path>) Files.walk(plugin.toPath()).filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(plugin.toPath().relativize(path).toString().replace(File.separatorChar, '/')));
                Files.copy(path, out);
            }
        }
        proxy.pluginManager = new PluginManager(proxy);
        proxy.pluginManager.detectPlugins(plugins);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = ""; // the first, empty pass acknowledges the start
        do {
            proxy.run(line);
            if (Boolean.getBoolean("standin.ack")) System.out.println(ACK);
        } while ((line = in.readLine()) != null);
        proxy.stop();
    }

    /* Harness API */

    public static BungeeProxy start(File plugin, File workDir) throws IOException {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!new File(entry).getCanonicalFile().equals(plugin.getCanonicalFile())) classPath.append(entry).append(File.pathSeparator);
        BungeeProxy proxy = new BungeeProxy(workDir);
        proxy.process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dstandin.ack=true",
                "-cp", classPath.toString(), BungeeProxy.class.getName(), "--dir", workDir.getPath(), plugin.getPath()).redirectErrorStream(true).start();
        proxy.input = new PrintStream(proxy.process.getOutputStream(), true, "UTF-8");
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(proxy.process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    if (line.equals(ACK)) proxy.acks.release();
                    else synchronized (proxy.lines) { proxy.lines.add(ChatColor.stripColor(line)); }
                }
            } catch (IOException ignored) {}
            proxy.acks.release(1000);
        });
        reader.setDaemon(true);
        reader.start();
        proxy.await();
        return proxy;
    }

    private void await() {
        try {
            acks.tryAcquire(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    public List<String> output() {
        synchronized (lines) {
            List<String> copy = new ArrayList<>(lines);
            lines.clear();
            return copy;
        }
    }

    public void run(String line) {
        if (process != null) {
            input.println(line);
            await();
            return;
        }
        String[] words = line.split(" ", 3);
        try {
            if (line.trim().isEmpty()) return;
            if (words[0].equals("stop")) stop();
            else if (words[0].equals("connect") && words.length == 3) {
                String[] parts = line.trim().split(" +");
                players.put(parts[1].toLowerCase(Locale.ROOT), sender(ProxiedPlayer.class, parts[1],
                        new InetSocketAddress(InetAddress.getByName(parts[2]), 50000), Arrays.asList(parts).subList(3, parts.length)));
                System.out.println(parts[1] + " connected from " + parts[2]);
            } else if ((words[0].equals("as") || words[0].equals("tab")) && words.length == 3) {
                CommandSender sender = words[1].equalsIgnoreCase("console") ? console : getPlayer(words[1]);
                if (sender == null) System.out.println("No player named " + words[1]);
                else if (words[0].equals("as")) command(sender, words[2]);
                else {
                    List<String> suggestions = new ArrayList<>();
                    if (words[2].contains(" ")) pluginManager.dispatchCommand(sender, words[2], suggestions);
                    System.out.println("tab: " + suggestions);
                }
            } else command(console, line.trim());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error handling: " + line, ex);
        }
    }

    private void command(CommandSender sender, String line) {
        if (line.startsWith("/")) line = line.substring(1);
        if (!pluginManager.dispatchCommand(sender, line)) sender.sendMessage("Unknown command: " + line.split(" ")[0]);
    }

    private static <T> T no() { throw new UnsupportedOperationException(); }
    private static Object zero(Class<?> type) { return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null; }

    private static String text(Object message) {
        if (message instanceof BaseComponent[]) message = BaseComponent.toPlainText((BaseComponent[]) message);
        else if (message instanceof BaseComponent) message = ((BaseComponent) message).toPlainText();
        else if (message instanceof String[]) message = String.join("\n", (String[]) message);
        return ChatColor.stripColor(String.valueOf(message));
    }

    private <T> T sender(Class<T> type, String name, InetSocketAddress address, Collection<String> granted) {
        Set<String> permissions = new HashSet<>(granted);
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "getName": case "getDisplayName": case "toString": return name;
                case "getUniqueId": return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
                case "getAddress": case "getSocketAddress": return address;
                // A player passes only the permissions listed on its connect line, while
                // BungeeCord takes player permissions from the groups in its configuration.
                case "hasPermission": return address == null || permissions.contains((String) args[0]);
                case "getPermissions": return permissions;
                case "isConnected": return players.containsValue(self);
                case "equals": return self == args[0];
                case "hashCode": return System.identityHashCode(self);
                case "sendMessage": case "sendMessages":
                    for (String line : text(args[args.length - 1]).split("\n")) System.out.println(address == null ? line : "[to " + name + "] " + line);
                    return null;
                case "disconnect":
                    players.values().remove(self);
                    System.out.println(name + " was kicked: " + text(args[0]));
                    return null;
                default: return zero(method.getReturnType());
            }
        }));
    }

    private final TaskScheduler scheduler = new TaskScheduler() {
        public void cancel(int id) { cancel(tasks.get(id)); }
        public void cancel(ScheduledTask task) { if (task != null) task.cancel(); }
        public int cancel(Plugin owner) {
            int count = 0;
            for (ScheduledTask task : tasks.values()) if (task.getOwner() == owner) { task.cancel(); count++; }
            return count;
        }
        public ScheduledTask runAsync(Plugin owner, Runnable task) { return schedule(owner, task, 0, 0, TimeUnit.MILLISECONDS); }
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) { return schedule(owner, task, delay, 0, unit); }
        public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
            int id = ids.incrementAndGet();
            Runnable body = () -> {
                try {
                    task.run();
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, "Task " + id + " failed", ex);
                } finally {
                    if (period <= 0) tasks.remove(id);
                }
            };
            Future<?> future = period > 0 ? pool.scheduleAtFixedRate(body, delay, period, unit) : pool.schedule(body, delay, unit);
            ScheduledTask handle = new ScheduledTask() {
                public int getId() { return id; }
                public Plugin getOwner() { return owner; }
                public Runnable getTask() { return task; }
                public void cancel() { future.cancel(false); tasks.remove(id); }
            };
            tasks.put(id, handle);
            return handle;
        }
        public TaskScheduler.Unsafe unsafe() { return null; }
    };

    public void stop() { stop("Proxy is shutting down"); }

    public void stop(String reason) {
        if (process != null) {
            input.println("stop");
            try {
                if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            await();
            return;
        }
        for (ProxiedPlayer player : players.values()) player.disconnect(reason);
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
            scheduler.cancel(plugin);
        }
        System.out.println("Proxy stopped");
        System.exit(0);
    }

    public String getName() { return "BungeeProxy"; }
    public String getVersion() { return "stand-in"; }
    /**
     * This stub returns the key followed by the argument array as text, unlike BungeeCord, which
     * formats the named message from its translation bundle with these arguments.
     */
    public String getTranslation(String name, Object... args) { return name + " " + Arrays.toString(args); }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return Collections.unmodifiableCollection(players.values()); }
    public ProxiedPlayer getPlayer(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }
    /**
     * This stub throws, while BungeeCord returns the online player with that id or null.
     */
    public ProxiedPlayer getPlayer(UUID uuid) { return no(); }
    /**
     * There are no backend servers in this stub, so the map is empty and getServerInfo gives null
     * for every name, unlike BungeeCord, which lists the servers from its configuration.
     */
    public Map<String, ServerInfo> getServers() { return Collections.emptyMap(); }
    public ServerInfo getServerInfo(String name) { return null; }
    public PluginManager getPluginManager() { return pluginManager; }
    /**
     * This stub gives null, where BungeeCord returns the adapter that loaded its configuration.
     */
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { no(); }
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) { no(); }
    public void registerChannel(String channel) { no(); }
    public void unregisterChannel(String channel) { no(); }
    public Collection<String> getChannels() { return Collections.emptyList(); }
    public String getGameVersion() { return "1.21"; }
    public int getProtocolVersion() { return 767; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean r) { return no(); }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean r) { return no(); }
    public CommandSender getConsole() { return console; }
    public File getPluginsFolder() { return new File(workDir, "plugins"); }
    public TaskScheduler getScheduler() { return scheduler; }
    public int getOnlineCount() { return players.size(); }
    /**
     * All three broadcast methods throw in this stub, whereas BungeeCord sends the message to
     * every connected player and to the console.
     */
    public void broadcast(String message) { no(); }
    public void broadcast(BaseComponent... message) { no(); }
    public void broadcast(BaseComponent message) { no(); }
    public Collection<String> getDisabledCommands() { return Collections.emptyList(); }
    public ProxyConfig getConfig() { return config; }
    /**
     * This stub throws, unlike BungeeCord, which returns the online players whose names match the
     * given prefix.
     */
    public Collection<ProxiedPlayer> matchPlayer(String partialName) { return no(); }
    public Title createTitle() { return no(); }
    public Unsafe unsafe() { return no(); }
}
