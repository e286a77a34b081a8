/*
 * Keeps the YAML fallback storage in three files in the plugin data folder: userdata.yml for
 * blacklist entries, uuiddata.yml for per-UUID values and protection.yml for IP guard entries. The
 * create methods make sure each file exists, and initializeUserdata must run before any query,
 * since every query reads the configurations held in fields. Each method that takes a consumer
 * answers through the platform callback helper and returns true. Writes change the in-memory
 * configuration and then save the whole file.
 */
package bukkit.chronantivpn.hu.createconf;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CreateUserdata {

    private final Main main;
    private final File dataFolder;
    /**
     * These three stay null until initializeUserdata runs.
     */
    private FileConfiguration userdata;
    private FileConfiguration uuiddata;
    private FileConfiguration protection;

    public CreateUserdata(Main main) {
        if ((this.main = main) == null || (this.dataFolder = main.getDataFolder()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CreateUserdata class failed to load!");
        }
    }

    public boolean createUserdata() {
        return create("userdata.yml");
    }

    public boolean createUuiddata() {
        return create("uuiddata.yml");
    }

    public boolean createProtection() {
        return create("protection.yml");
    }

    private boolean create(String name) {
        File file = new File(dataFolder, name);
        try {
            // True at once if the file exists. Otherwise the folder is created if needed and the
            // file made; false when either step fails or an IOException is thrown.
            return file.exists() || (dataFolder.isDirectory() || dataFolder.mkdirs()) && file.createNewFile();
        } catch (IOException ex) {
            return false;
        }
    }

    public void initializeUserdata() {
        userdata = load("userdata.yml");
        uuiddata = load("uuiddata.yml");
        protection = load("protection.yml");
    }

    /** Bedrock names start with ".", so the paths of these files are split at "/", which no name holds. */
    private FileConfiguration load(String name) {
        YamlConfiguration conf = new YamlConfiguration();
        conf.options().pathSeparator('/');
        try {
            conf.load(new File(dataFolder, name));
        } catch (Exception ex) {
            ConsoleUtils.sendError("&cError! &c" + name + " could not be loaded! &8(&5" + ex.getMessage() + "&8)");
        }
        return conf;
    }

    public FileConfiguration getUserdata() {
        return userdata;
    }

    private boolean save(FileConfiguration conf, String name) {
        try {
            // Writes the whole configuration; a failure is logged and reported as false.
            conf.save(new File(dataFolder, name));
            return true;
        } catch (IOException ex) {
            ConsoleUtils.sendError("&cError! &c" + name + " could not be saved! &8(&5" + ex.getMessage() + "&8)");
            return false;
        }
    }

    /** Stored key equal to the name ignoring case (as in SQL), or null. */
    private String key(FileConfiguration conf, String username) {
        // Linear scan of the top-level keys; the first case-insensitive match wins, so "steve"
        // finds a key stored as "Steve".
        for (String key : conf.getKeys(false)) if (key.equalsIgnoreCase(username)) return key;
        return null;
    }

    private boolean remove(FileConfiguration conf, String username) {
        String key = key(conf, username);
        // Setting the key to null drops the whole section with its uuid, address and reason.
        if (key != null) conf.set(key, null);
        return key != null;
    }

    private <T> boolean callback(Consumer<T> consumer, T value, boolean sync) {
        // The platform callback delivers the value; this method returns true whatever the value
        // is.
        main.getPlatformUtils().callback(consumer, value, sync);
        return true;
    }

    private String addresses(String key) {
        return String.join(", ", userdata.getStringList(key + "/addresses"));
    }

    public boolean checkIPGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean sync) {
        String key = key(protection, username);
        // True only when the name has a guard and the joining address differs from the stored one;
        // a name with no guard gives false.
        return callback(consumer, key != null && !address.equals(protection.getString(key + "/address")), sync);
    }

    public boolean getReason(String username, String uuid, String address, Consumer<String[]> consumer, boolean sync) {
        for (String key : userdata.getKeys(false)) {
            // An entry matches by name ignoring case, by exact uuid, or by any stored address. The
            // first match in key order sends {"true", reason}; no match sends {"false", null}.
            if (key.equalsIgnoreCase(username) || uuid.equals(userdata.getString(key + "/uuid")) || userdata.getStringList(key + "/addresses").contains(address))
                return callback(consumer, new String[]{"true", userdata.getString(key + "/reason")}, sync);
        }
        return callback(consumer, new String[]{"false", null}, sync);
    }

    public boolean setGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean sync) {
        // The old key is removed first, so a name differing only in case leaves one entry, stored
        // under the name as given.
        remove(protection, username);
        protection.set(username + "/uuid", uuid);
        protection.set(username + "/address", address);
        return callback(consumer, save(protection, "protection.yml"), sync);
    }

    public boolean removeGuard(String username, Consumer<Boolean> consumer, boolean sync) {
        // && short-circuits: an unknown name gives false without saving the file.
        return callback(consumer, remove(protection, username) && save(protection, "protection.yml"), sync);
    }

    public boolean getIPGuard(String username, Consumer<String[]> consumer, boolean sync) {
        String key = key(protection, username);
        // Array layout is {found flag, name, uuid, address}. When found, the stored key's own case
        // is returned as the name.
        if (key == null) return callback(consumer, new String[]{"false", username, null, null}, sync);
        return callback(consumer, new String[]{"true", key, protection.getString(key + "/uuid"), protection.getString(key + "/address")}, sync);
    }

    public boolean getFormatIPGuard(Consumer<String> consumer, boolean sync) {
        // With no guards, one "nobody" message is sent; otherwise the consumer is called once per
        // entry with "name (uuid) address".
        if (protection.getKeys(false).isEmpty()) return callback(consumer, CacheConf.NO_ONE_IS_ON_THE_PROTECTION, sync);
        for (String key : protection.getKeys(false))
            callback(consumer, key + " (" + protection.getString(key + "/uuid") + ") " + protection.getString(key + "/address"), sync);
        return true;
    }

    public boolean setBlacklist(String username, String uuid, String address, String reason, Consumer<Boolean> consumer, boolean sync) {
        // Replacing the entry resets its address list to only the given address.
        remove(userdata, username);
        userdata.set(username + "/uuid", uuid);
        userdata.set(username + "/addresses", Collections.singletonList(address));
        userdata.set(username + "/reason", reason);
        return callback(consumer, save(userdata, "userdata.yml"), sync);
    }

    public boolean removeBlacklist(String username, Consumer<Boolean> consumer, boolean sync) {
        return callback(consumer, remove(userdata, username) && save(userdata, "userdata.yml"), sync);
    }

    public boolean getBlacklist(String username, Consumer<String[]> consumer, boolean sync) {
        String key = key(userdata, username);
        if (key == null) return callback(consumer, new String[]{"false", username, null, null, null}, sync);
        return callback(consumer, new String[]{"true", key, userdata.getString(key + "/uuid"), addresses(key), userdata.getString(key + "/reason")}, sync);
    }

    public boolean getBlacklists(Consumer<List<String[]>> consumer, boolean sync) {
        List<String[]> list = new ArrayList<>();
        for (String key : userdata.getKeys(false))
            list.add(new String[]{key, userdata.getString(key + "/uuid"), addresses(key), userdata.getString(key + "/reason")});
        return callback(consumer, list, sync);
    }

    /** save false: nothing is recorded; file entries collect every address. */
    public void automaticUserdataCreate(FileConfiguration userdata, String username, String uuid, String address, String reason, boolean save) {
        // Nothing is recorded unless AUTOMATIC is on and save is true.
        if (!CacheConf.AUTOMATIC || !save) return;
        SQLDatabase sqlDatabase = main.getSQLDatabase();
        // While SQL is connected, the entry goes there with an empty consumer and the file is not
        // touched.
        if (sqlDatabase != null && !sqlDatabase.checkDisconnect()) {
            sqlDatabase.setBlacklist(username, uuid, address, reason, success -> {}, false);
            return;
        }
        // An existing key keeps its stored case; a new one uses the name as given.
        String key = key(userdata, username);
        if (key == null) key = username;
        List<String> addresses = new ArrayList<>(userdata.getStringList(key + "/addresses"));
        if (!addresses.contains(address)) addresses.add(address);
        userdata.set(key + "/uuid", uuid);
        userdata.set(key + "/addresses", addresses);
        userdata.set(key + "/reason", reason);
        save(userdata, "userdata.yml");
    }

    public Collection<List<String>> getAddresses() {
        List<List<String>> list = new ArrayList<>();
        // One list per blacklisted name, in key order; a name with no addresses gives an empty
        // list.
        for (String key : userdata.getKeys(false)) list.add(userdata.getStringList(key + "/addresses"));
        return list;
    }

    public Collection<String> getUsernames() {
        return userdata.getKeys(false);
    }

    public String getUuidData(String uuid, String key) {
        // Values sit under "<uuid>/<key>", split by the "/" separator set in load.
        return uuiddata.getString(uuid + "/" + key);
    }

    public void setUuidData(String uuid, String key, String value) {
        uuiddata.set(uuid + "/" + key, value);
        // Each set saves the whole file right away.
        save(uuiddata, "uuiddata.yml");
    }
}
