package mc.chronantivpn.hu.checker;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import mc.chronantivpn.hu.createconf.CacheConf;

/**
 * Remembers in memory which names joined from each address.
 */
public class AddressLimiterChecker {

    private final Map<String, Set<String>> addresses = new HashMap<>();

    /**
     * True when a new name would exceed MAX_COUNT names on the address; known names always pass.
     */
    public synchronized boolean checkAddressCount(String address, String username) {
        if (!CacheConf.ADDRESS_LIMITER_CHECK) return false;
        Set<String> names = addresses.computeIfAbsent(address, key -> new LinkedHashSet<>());
        if (names.contains(username)) return false;
        if (names.size() >= CacheConf.MAX_COUNT) return true;
        names.add(username);
        return false;
    }

    public synchronized String getName(String address) {
        Set<String> names = addresses.get(address);
        return names == null ? "" : String.join(", ", names);
    }

    public synchronized boolean clearAddress(String address) {
        return addresses.remove(address) != null;
    }
}
