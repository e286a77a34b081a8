/*
 * Runs the kick checks defined in customkick.yml, which KickMethods calls as the last step of its
 * login chain. The constructor reads the file once and keeps the "Enabled" flag and the direct
 * keys of the "CustomKick" section. If the file is missing or malformed, the feature is switched
 * off. On each login, handleCheckCustomKick first looks the address up in a cache. On a miss, it
 * starts an async task that walks each configured entry, fills placeholders into its URL, JSON
 * path and match list, and asks the JSON fetcher to fetch and test the response. The fetch
 * callback kicks on a match and records the verdict in the cache, which getKickUtils exposes.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;
import bukkit.chronantivpn.hu.utils.TaskUtils;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.KickUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CustomKickMethods {
    private final CreateConf createConf;
    private final JsonFetcher jsonFetcher;
    private final TaskUtils taskUtils;
    private final RandomUtils randomUtils;
    private final FileConfiguration conf;
    private final ConfigurationSection customKickSection;
    private final boolean checkEnabled;
    private final Set<String> customKickSectionKey;
    /**
     * Maps an address string to its stored verdict. It is read on login and written from fetch
     * callbacks started off the login thread, so a concurrent map is used. Nothing in this class
     * ever removes entries.
     */
    private final ConcurrentHashMap<String, KickUtils> kickCache;

    public CustomKickMethods(Main main) {
        // The getters chain through short-circuit ||, so the first null stops the chain, shuts the
        // plugin down and throws. Java accepts the final-field assignments inside the condition
        // because the code can only get past the if when every operand ran and was false, which
        // means every field was assigned.
        if (main == null || (createConf = main.getCreateConf()) == null || (jsonFetcher = main.getJsonFetcher()) == null || (taskUtils = main.getTaskUtils()) == null || (randomUtils = main.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("CustomKickMethods class failed to load!");
        }

        conf = createConf.getConf("/customkick.yml");
        kickCache = new ConcurrentHashMap<>();

        // Each early return must still assign every remaining final field, which is why each error
        // branch sets them explicitly.
        if (conf == null) {
            randomUtils.sendError("&cError! &cCustomKick file is empty! &8(&5Custom kick error!&8)", null, true);
            checkEnabled = false;
            customKickSection = null;
            customKickSectionKey = null;
            return;
        }

        // isSet plus isBoolean rejects a value such as the string "true", so a mistyped flag
        // disables the feature instead of being coerced.
        if (conf.isSet("Enabled") && conf.isBoolean("Enabled")) {
            checkEnabled = conf.getBoolean("Enabled", false);
            customKickSection = conf.getConfigurationSection("CustomKick");

            // With no section, the key set stays null, and the null check in handleCheckCustomKick
            // keeps the feature inert even if Enabled is true.
            if (customKickSection == null) {
                randomUtils.sendError("&cError! &cSection &5'CustomKick' &cnot found! &8(&5Custom kick error!&8)", null, true);
                customKickSectionKey = null;
                return;
            }
            // getKeys(false) returns only direct children, so each key names one check entry, for
            // example CustomKick.myCheck; its nested settings are read later.
            customKickSectionKey = customKickSection.getKeys(false);
        } else {
            randomUtils.sendError("&cError! &cSection &5'Enabled' &cnot found or not boolean! &8(&5Custom kick error!&8)", null, true);
            checkEnabled = false;
            customKickSection = null;
            customKickSectionKey = null;
        }
    }

    /**
     * On a cache hit, the stored verdict is replayed on the calling thread with no new fetch. An
     * address cached as not kicked is therefore never checked again while it stays cached. On a
     * miss, all entries are checked in an async task.
     */
    public void handleCheckCustomKick(Player user, final String username, final String uuid, final String address, final String isocode) {
        if (!checkEnabled || customKickSectionKey == null) return;

        KickUtils cachedKick = kickCache.get(address);
        if (cachedKick != null) {
            // Only an entry whose checkKick() is true causes a kick, and it uses the reason stored
            // with it.
            if (cachedKick.checkKick())
                handleKick(user, username, uuid, address, cachedKick.getReason());
        } else {
            taskUtils.runTaskAsynchronously(() -> handleCustomKickChecks(user, username, uuid, address, isocode));
        }
    }

    /**
     * An entry with no section, no "Url" string or no "checks" subsection is skipped silently.
     * Every other entry is processed, so one login can start several fetches and several kicks.
     */
    private void handleCustomKickChecks(Player user, String username, String uuid, String address, String isocode) {
        for (String check : customKickSectionKey) {
            ConfigurationSection checkSection = customKickSection.getConfigurationSection(check);
            if (checkSection == null) continue;

            String url = checkSection.getString("Url");
            if (url == null) continue;

            String fullUrl = getPlaceholders(url, username, uuid, address, isocode);

            ConfigurationSection checksSection = checkSection.getConfigurationSection("checks");
            if (checksSection == null) continue;

            handleCheckSection(user, username, uuid, address, isocode, fullUrl, checksSection);
        }
    }

    private void handleCheckSection(Player user, String username, String uuid, String address, String isocode,
                                    String fullUrl, ConfigurationSection checksSection) {
        // Each check under "checks" starts its own fetch against the same filled-in URL.
        for (String checkNumber : checksSection.getKeys(false)) {
            ConfigurationSection checkSection = checksSection.getConfigurationSection(checkNumber);
            // A player who holds the check's "Permission" bypasses only that check; a check with
            // no Permission key applies to everyone.
            if (checkSection == null || isPermissionGranted(user, checkSection)) continue;

            List<String> jsonPathList = checkSection.getStringList("Json-Path");
            List<String> jsonCheckList = checkSection.getStringList("Json-List");

            // This uses return rather than continue, so one bad check ends the whole entry and the
            // checks after it are not run. The error has already been logged.
            if (isJsonStructureInvalid(jsonPathList, jsonCheckList)) return;

            String kickReason = checkSection.getString("Kick");
            if (kickReason == null || kickReason.isEmpty()) {
                randomUtils.sendError("&cError! &cKick reason not found! &8(&5Custom kick error!&8)", null, true);
                return;
            }

            final String reason = getPlaceholders(kickReason, username, uuid, address, isocode);
            // toArray with a zero-length array returns a new array, so getStructure can overwrite
            // its slots without touching the list read from the config.
            final String[] jsonPath = getStructure(jsonPathList.toArray(new String[0]), username, uuid, address, isocode);
            final String[] jsonCheck = getStructure(jsonCheckList.toArray(new String[0]), username, uuid, address, isocode);
            // If "Json-Whitelist" is absent it defaults to true; the flag is passed to checkJson
            // unchanged.
            final boolean jsonWhitelistMode = checkSection.getBoolean("Json-Whitelist", true);

            // A false return means the fetch could not be started. The player is then kicked on
            // the main thread with a fixed reason, and the remaining checks in this entry are
            // abandoned.
            if (!jsonFetcher.fetchJson(fullUrl, json -> handleJsonTasks(user, username, uuid, address, isocode,
                    reason, json, jsonWhitelistMode, jsonPath, jsonCheck), true)) {
                handleKickSynchronously(user, username, uuid, address, "Failed to initiate Json fetch!");
                break;
            }
        }
    }

    private boolean isPermissionGranted(Player user, ConfigurationSection checkSection) {
        String checkPermission = checkSection.getString("Permission");
        // A missing permission string never grants a bypass.
        return checkPermission != null && user.hasPermission(checkPermission);
    }

    /**
     * Returns true and logs one error for whichever part is empty, checking the path first. It
     * returns false only when both lists are non-empty.
     */
    private boolean isJsonStructureInvalid(List<String> jsonPathList, List<String> jsonCheckList) {
        if (jsonPathList == null || jsonPathList.isEmpty()) {
            randomUtils.sendError("&cError! &cJSON structure not found! &8(&5Custom kick error!&8)", null, true);
        } else if (jsonCheckList == null || jsonCheckList.isEmpty()) {
            randomUtils.sendError("&cError! &cJSON list not found! &8(&5Custom kick error!&8)", null, true);
        } else return false;
        return true;
    }

    /**
     * Fills placeholders in place and returns the same array it was given.
     */
    private String[] getStructure(String[] structure, String username, String uuid, String address, String isocode) {
        for (int i = 0; i < structure.length; i++) {
            structure[i] = getPlaceholders(structure[i], username, uuid, address, isocode);
        }
        return structure;
    }

    /**
     * A match always kicks. It stores a kicking entry unless one is already cached. A non-match
     * stores a non-kicking entry only for an address not yet cached, so a later miss never
     * downgrades a hit. Example: if check A's callback matches first, it stores (true, reasonA),
     * and B's later miss leaves that entry alone. If B's miss lands first, it stores (false,
     * reasonB), and A's match then replaces it.
     */
    private void handleJsonTasks(Player user, String username, String uuid, String address, String isocode, String kickReason, JsonObject json, boolean jsonWhitelistMode, String[] jsonPath, String[] jsonCheck) {
        KickUtils cachedKick = kickCache.get(address);
        if (jsonFetcher.checkJson(json, jsonPath, jsonCheck, jsonWhitelistMode, false)) {
            handleKick(user, username, uuid, address, kickReason);

            if (cachedKick == null || !cachedKick.checkKick())
                kickCache.put(address, new KickUtils(true, kickReason, isocode));
        } else {
            if (cachedKick == null)
                kickCache.put(address, new KickUtils(false, kickReason, isocode));
        }
    }

    private boolean handleKickSynchronously(Player user, String username, String uuid, String address, String reason) {
        return taskUtils.runTaskSynchronously(() -> handleKick(user, username, uuid, address, reason));
    }

    private void handleKick(Player user, String username, String uuid, String address, String reason) {
        // The console line is written only when disconnect reports that it succeeded.
        if (randomUtils.disconnect(user, reason)) ConsoleUtils.sendInfo("&8[&5Notification&8] &e" + username + " &8(&c" + address + "&8) &fkick successful: &b" + reason);
    }

    /**
     * The contains("%") test skips the four replace calls for text with no markers. Each replace
     * swaps every occurrence, in the order shown.
     */
    private String getPlaceholders(String text, String username, String uuid, String address, String isocode) {
        if (text.contains("%")) {
            return text.replace("%name%", username)
                    .replace("%uuid%", uuid)
                    .replace("%address%", address)
                    .replace("%isocode%", isocode);
        }
        return text;
    }

    /**
     * Returns null for an address with no verdict yet, including while its async checks are still
     * running.
     */
    public KickUtils getKickUtils(String address) {
        return kickCache.get(address);
    }
}
