package mc.chronantivpn.hu.utils;

import java.io.File;
import java.util.function.Consumer;

/**
 * The bridge the shared classes get. Each platform is reached only through its own Main's members,
 * so this class also loads on the platform whose API is absent.
 */
public class PlatformUtils {

    private final bukkit.chronantivpn.hu.Main bukkit;
    private final cord.chronantivpn.hu.Main cord;

    public PlatformUtils(bukkit.chronantivpn.hu.Main main) {
        if (main == null) throw new NullPointerException("PlatformUtils class failed to load!");
        this.bukkit = main;
        this.cord = null;
    }

    public PlatformUtils(cord.chronantivpn.hu.Main main) {
        if (main == null) throw new NullPointerException("PlatformUtils class failed to load!");
        this.bukkit = null;
        this.cord = main;
    }

    public void runTaskAsynchronously(Runnable task) {
        if (bukkit != null) bukkit.getTaskUtils().runTaskAsynchronously(task);
        else cord.runAsync(task);
    }

    /**
     * BungeeCord has no main thread, so the task runs at once there.
     */
    public boolean runTaskSynchronously(Runnable task) {
        if (bukkit != null) return bukkit.getTaskUtils().runTaskSynchronously(task);
        task.run();
        return true;
    }

    public <T> void callback(Consumer<T> callback, T value, boolean runSynchronously) {
        if (runSynchronously) runTaskSynchronously(() -> callback.accept(value));
        else callback.accept(value);
    }

    /**
     * A null sender is the console; each platform's RandomUtils handles it.
     */
    public void sendMessage(Object sender, String message) {
        if (bukkit != null) bukkit.getRandomUtils().sendUser((org.bukkit.command.CommandSender) sender, message, false);
        else cord.getRandomUtils().sendUser((net.md_5.bungee.api.CommandSender) sender, message);
    }

    public File getDataFolder() {
        return bukkit != null ? bukkit.getDataFolder() : cord.getDataFolder();
    }

    public String getVersion() {
        return bukkit != null ? bukkit.getDescription().getVersion() : cord.getDescription().getVersion();
    }

    /**
     * Per-UUID data is kept by the Bukkit side's UUID data file; the proxy keeps none.
     */
    public String getUuidData(String uuid, String key) {
        return bukkit != null ? bukkit.getCreateUserdata().getUuidData(uuid, key) : null;
    }

    public void setUuidData(String uuid, String key, String value) {
        if (bukkit != null) bukkit.getCreateUserdata().setUuidData(uuid, key, value);
    }
}
