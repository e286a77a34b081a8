/*
 * Performs blocking HTTP GETs of JSON objects and evaluates the parsed answers. getJson and
 * fetchJson run read on a worker thread and pass the result, null on failure, through
 * PlatformUtils.callback, optionally back on the main thread. checkStatus and checkJson then
 * inspect the object. read is static and package-visible so that other fetchers can use it without
 * an instance.
 */
package mc.chronantivpn.hu.fetcher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class JsonFetcher {

    private final PlatformUtils platformUtils;

    public JsonFetcher(PlatformUtils platformUtils) {
        if ((this.platformUtils = platformUtils) == null) throw new NullPointerException("JsonFetcher class failed to load!");
    }

    public PlatformUtils getPlatformUtils() {
        return platformUtils;
    }

    public String getWebsiteUrl(String address) {
        // Fills %address% and %code% into the configured lookup URL.
        return CacheConf.URL.replace("%address%", address).replace("%code%", CacheConf.CODE);
    }

    /**
     * Tries the lookup up to attempts times; the callback gets null when every try failed.
     */
    public boolean getJson(String address, int attempts, String url, Consumer<JsonObject> callback, boolean sync) {
        platformUtils.runTaskAsynchronously(() -> {
            JsonObject json = null;
            // Stops at the first parsed answer. Example: with attempts 3 and the results failure,
            // failure, success, there are three reads; attempts 0 makes no read and delivers null.
            for (int i = 0; i < attempts && json == null; i++) json = read(url);
            if (json == null && CacheConf.SEND_CONSOLE_ERROR) ConsoleUtils.sendError("&cError! &cJson data retrieval failed! &8(&5" + address + "&8)");
            platformUtils.callback(callback, json, sync);
        });
        return true;
    }

    public boolean checkStatus(JsonObject json) {
        JsonElement status = json == null ? null : json.get("status");
        // Only the exact strings "ok" and "warning" count as usable.
        return status != null && status.isJsonPrimitive() && (status.getAsString().equals("ok") || status.getAsString().equals("warning"));
    }

    public boolean fetchJson(String url, Consumer<JsonObject> callback, boolean sync) {
        // Makes a single attempt and logs no console error, unlike getJson.
        platformUtils.runTaskAsynchronously(() -> platformUtils.callback(callback, read(url), sync));
        return true;
    }

    /**
     * Whitelist mode kicks when the value at path is not in list, blacklist mode when it is; a missing value never kicks.
     */
    public boolean checkJson(JsonObject json, String[] path, String[] list, boolean whitelist, boolean caseSensitive) {
        JsonElement value = json;
        // Each step descends one key, and a missing key or a non-object ends as null. An empty
        // path leaves the whole object, which is not a primitive.
        for (String key : path) value = value instanceof JsonObject ? ((JsonObject) value).get(key) : null;
        if (value == null || !value.isJsonPrimitive()) return false;
        String text = value.getAsString();
        boolean listed = false;
        for (String entry : list) listed |= caseSensitive ? entry.equals(text) : entry.equalsIgnoreCase(text);
        // Example: path {"a","b"} on {"a":{"b":"X"}}, list {"x"}, case-insensitive, whitelist
        // true. listed is true, so no kick.
        return whitelist != listed;
    }

    /**
     * Blocking GET of a JSON object; null on any failure or a non-object answer.
     */
    @SuppressWarnings("deprecation")
    static JsonObject read(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CacheConf.SET_CONNECT_TIMEOUT);
            connection.setReadTimeout(CacheConf.SET_READ_TIMEOUT);
            connection.setUseCaches(CacheConf.SET_USE_CACHES);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // An error status makes getInputStream throw, and an array answer makes
                // getAsJsonObject throw; both end in the catch.
                return new JsonParser().parse(reader).getAsJsonObject();
            }
        } catch (Exception exception) {
            return null;
        }
    }
}
