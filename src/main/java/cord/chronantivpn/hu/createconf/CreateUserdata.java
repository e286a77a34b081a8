/*
 * Stores per-user protection entries, a uuid and an address for each name, in protection.yml.
 * Names are matched ignoring case. Every public method runs synchronized on the instance, reports
 * its result through a Consumer, and returns true; any change is written to disk at once.
 */
package cord.chronantivpn.hu.createconf;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The proxy's protection list, protection.yml in the data folder: {@code <name>: {uuid, address}}, names matched ignoring case.
 */
public class CreateUserdata {

    /**
     * The YAML provider is used for both loading and saving the file.
     */
    private final ConfigurationProvider provider = ConfigurationProvider.getProvider(YamlConfiguration.class);
    private final File file;
    private final Configuration protection;

    public CreateUserdata(Main main) throws IOException {
        if (main == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateUserdata class failed to load!");
        }
        this.file = new File(main.getDataFolder(), "protection.yml");
        // A missing file starts an empty configuration and is created on the first save; a file
        // that can't be read makes the constructor throw.
        this.protection = this.file.exists() ? this.provider.load(this.file) : new Configuration();
    }

    private String key(String username) {
        // Linear scan returning the stored spelling of the first key equal ignoring case, or null.
        for (String key : this.protection.getKeys()) if (key.equalsIgnoreCase(username)) return key;
        return null;
    }

    /**
     * Returns false and logs to the console when writing fails, so callers can report an unsaved
     * change.
     */
    private boolean save() {
        try {
            this.provider.save(this.protection, this.file);
            return true;
        } catch (IOException ex) {
            ConsoleUtils.sendError("&cError! &cprotection.yml could not be saved! &8(&5" + ex.getMessage() + "&8)");
            return false;
        }
    }

    /**
     * Removes any existing key of another case first, so "Steve" followed by setGuard("steve",
     * ...) leaves only "steve". The consumer gets whether the file was saved.
     */
    public synchronized boolean setGuard(String username, String uuid, String address, Consumer<Boolean> consumer) {
        final String key = this.key(username);
        if (key != null) this.protection.set(key, null);
        this.protection.set(username + ".uuid", uuid);
        this.protection.set(username + ".address", address);
        consumer.accept(this.save());
        return true;
    }

    /**
     * When no key matches, save is skipped and the consumer gets false.
     */
    public synchronized boolean removeGuard(String username, Consumer<Boolean> consumer) {
        final String key = this.key(username);
        if (key != null) this.protection.set(key, null);
        consumer.accept(key != null && this.save());
        return true;
    }

    public synchronized boolean getIPGuard(String username, Consumer<String[]> consumer) {
        final String key = this.key(username);
        // The result is {found flag as "true"/"false", name, uuid, address}. When nothing is found
        // it holds the name as given and null uuid and address; when found it holds the stored
        // spelling of the name.
        if (key == null) consumer.accept(new String[]{"false", username, null, null});
        else consumer.accept(new String[]{"true", key, this.protection.getString(key + ".uuid"), this.protection.getString(key + ".address")});
        return true;
    }

    public synchronized boolean getFormatIPGuard(Consumer<String> consumer) {
        // An empty list sends the no-one message and the loop then runs zero times; otherwise one
        // "name (uuid) address" line goes out per entry.
        if (this.protection.getKeys().isEmpty()) consumer.accept(CacheConf.NO_ONE_IS_ON_THE_PROTECTION);
        for (String key : this.protection.getKeys())
            consumer.accept(key + " (" + this.protection.getString(key + ".uuid") + ") " + this.protection.getString(key + ".address"));
        return true;
    }
}
