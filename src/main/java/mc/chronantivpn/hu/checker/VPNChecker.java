/*
 * Turns a proxy-lookup answer for one address into join decisions: country code, VPN use, proxy
 * use, the country filter and a change of country, plus lookups in the exception lists. Each
 * answer field is read through getValue, so a missing or malformed entry reads as null and gives
 * the non-kicking result. Settings come from CacheConf, and the last known country of each UUID is
 * kept through PlatformUtils.
 */
package mc.chronantivpn.hu.checker;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.utils.PlatformUtils;

/**
 * Reads the lookup answer {"status":"ok","<address>":{"isocode":"US","proxy":"yes","type":"VPN"}}.
 */
public class VPNChecker {

    private final PlatformUtils platformUtils;

    public VPNChecker(JsonFetcher jsonFetcher) {
        if (jsonFetcher == null || (this.platformUtils = jsonFetcher.getPlatformUtils()) == null) throw new NullPointerException("VPNChecker class failed to load!");
    }

    public String getIsoCode(JsonObject json, String address) {
        String isocode = getValue(json, address, "isocode");
        return isocode == null ? CacheConf.UNKNOWN : isocode;
    }

    public boolean checkAddressesException(String address) {
        return CacheConf.EXCEPTION.contains(address);
    }

    public boolean checkUsernamesException(String username) {
        return containsIgnoreCase(CacheConf.USERNAME_EXCEPTION, username);
    }

    /**
     * True when SWITCH_ISOCODE is on and the uuid last joined from another country; otherwise the iso code is stored.
     */
    public boolean checkCHANGE(String isocode, String username, String uuid) {
        // An unknown country is neither compared nor stored.
        if (isocode.equals(CacheConf.UNKNOWN)) return false;
        String stored = platformUtils.getUuidData(uuid, "isocode");
        // Example: the stored code is "HU" and the new one is "US". With SWITCH_ISOCODE on, this
        // returns true and "HU" stays stored; with it off, the next line overwrites it with "US".
        if (CacheConf.SWITCH_ISOCODE && stored != null && !stored.equals(isocode)) return true;
        if (!isocode.equals(stored)) platformUtils.setUuidData(uuid, "isocode", isocode);
        return false;
    }

    public boolean checkUseVPN(JsonObject json, String address) {
        return "VPN".equalsIgnoreCase(getValue(json, address, "type")) && !CacheConf.ANTIVPN_WHITELIST.contains(address);
    }

    public boolean checkUsePROXY(JsonObject json, String address) {
        // An entry typed VPN is left to checkUseVPN, so one address never counts as both a VPN and
        // a proxy.
        return "yes".equalsIgnoreCase(getValue(json, address, "proxy")) && !"VPN".equalsIgnoreCase(getValue(json, address, "type")) && !CacheConf.ANTIPROXY_WHITELIST.contains(address);
    }

    public boolean checkCOUNTRY(String isocode) {
        if (isocode.equals(CacheConf.UNKNOWN)) return false;
        if (CacheConf.ISOCODE_CHECK.equalsIgnoreCase("blacklist")) return containsIgnoreCase(CacheConf.ISOCODE, isocode);
        // Any mode other than blacklist or whitelist lets every country through. Example:
        // whitelist mode with ISOCODE ["HU"] and the code "US" gives true.
        return CacheConf.ISOCODE_CHECK.equalsIgnoreCase("whitelist") && !containsIgnoreCase(CacheConf.ISOCODE, isocode);
    }

    /**
     * Walks json[address][key]; a null json, a non-object entry or a non-primitive value gives
     * null.
     */
    private static String getValue(JsonObject json, String address, String key) {
        JsonElement entry = json == null ? null : json.get(address);
        JsonElement value = entry instanceof JsonObject ? ((JsonObject) entry).get(key) : null;
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        return list.stream().anyMatch(value::equalsIgnoreCase);
    }
}
