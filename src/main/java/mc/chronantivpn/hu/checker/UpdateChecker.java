/*
 * Asks a remote service for the newest release name of a resource and tells a sender whether the
 * running version matches it. The lookup runs on a worker thread through JsonFetcher, and the
 * answer comes back on the main thread before any message is sent.
 */
package mc.chronantivpn.hu.checker;

import com.google.gson.JsonElement;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class UpdateChecker {

    private final PlatformUtils platformUtils;
    private final JsonFetcher jsonFetcher;

    public UpdateChecker(PlatformUtils platformUtils, JsonFetcher jsonFetcher) {
        if ((this.platformUtils = platformUtils) == null || (this.jsonFetcher = jsonFetcher) == null) throw new NullPointerException("UpdateChecker class failed to load!");
    }

    /**
     * Tells the sender (null = console) whether this is the latest version of the resource.
     */
    public void getVersionChecker(Object sender, String name, int resourceId) {
        jsonFetcher.fetchJson(CacheConf.UPDATE_URL.replace("%id%", String.valueOf(resourceId)), json -> {
            JsonElement latest = json == null ? null : json.get("name");
            if (latest == null || !latest.isJsonPrimitive()) {
                // A failed lookup warns only the console and sends the sender nothing.
                ConsoleUtils.sendWarn(name, "&cThe update check failed, the update service is unreachable!");
                return;
            }
            String version = platformUtils.getVersion();
            // Plain string equality decides, so any mismatch is reported as a new version, even
            // when the local build is newer than the published one.
            platformUtils.sendMessage(sender, version.equals(latest.getAsString()) ?
                    "&8[&2" + name + "&8] &aYou are using the latest version! &8(&5" + version + "&8)" :
                    "&8[&2" + name + "&8] &eA new version is available: &a" + latest.getAsString() + " &8(&5current: " + version + "&8)");
        }, true);
    }
}
