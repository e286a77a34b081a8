/*
 * Checks typed IPv4 addresses and records the address each uuid last joined from. isUnresolved
 * first rejects malformed text, then optionally rejects local, test, non-localhost or reserved
 * addresses, and send() reports the failure through PlatformUtils. The host-address helpers turn
 * socket addresses into text, and checkCHANGE compares a join with the address stored for the
 * uuid.
 */
package mc.chronantivpn.hu.checker;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.Consumer;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

public class IPChecker {

    private final PlatformUtils platformUtils;

    public IPChecker(PlatformUtils platformUtils) {
        if ((this.platformUtils = platformUtils) == null) throw new NullPointerException("IPChecker class failed to load!");
    }

    /**
     * Returns {badly formatted, banned}; banned is only tested on a well formatted address.
     */
    public boolean[] isUnresolved(Object sender, String address, boolean checkBanned, boolean sendMessage) {
        // Format is always checked; a format error is reported as {true, false} no matter the
        // other flags.
        String message = getFormatError(address);
        if (message != null) return send(sender, message, address, sendMessage, true);
        // Banned checks run only when asked for and when ADDRESS_CHECK_BLOCKED is on; otherwise a
        // well formatted address is {false, false}.
        if (!checkBanned || !CacheConf.ADDRESS_CHECK_BLOCKED) return new boolean[] {false, false};
        if (CacheConf.LOCAL_IP_ADDRESS.stream().anyMatch(address::startsWith)) message = CacheConf.THE_LOCAL_IP_ADDRESS_IS_BANNED;
        else if (CacheConf.TEST_IP_ADDRESS.stream().anyMatch(address::startsWith)) message = CacheConf.THE_TEST_IP_ADDRESS_IS_BANNED;
        else if (CacheConf.LOCALHOST && !address.startsWith("127.")) message = CacheConf.NOT_LOCALHOST_IP_ADDRESS;
        else if (address.equals("0.0.0.0") || address.equals("255.255.255.255")) message = CacheConf.THE_IP_ADDRESS_IS_BANNED;
        else return new boolean[] {false, false};
        // A banned address is reported with formatted false, which gives {false, true}.
        return send(sender, message, address, sendMessage, false);
    }

    private static String getFormatError(String address) {
        if (address == null || address.isEmpty()) return CacheConf.YOU_DIDN_T_ENTER_AN_IP_ADDRESS;
        if (address.endsWith(".")) return CacheConf.CANNOT_END_WITH_A_DOT;
        // A limit of -1 keeps empty sections, so "1..2.3" splits into four parts and fails the
        // numeric check instead of counting as three.
        String[] sections = address.split("\\.", -1);
        if (sections.length != 4) return CacheConf.IP_ADDRESS_MUST_INCLUDE_FOUR_SECTIONS;
        for (String section : sections) if (!section.matches("[0-9]+")) return CacheConf.IP_ADDRESSES_MUST_CONSIST_OF_NUMERICAL_VALUES;
        // The length test comes first and short-circuits, so parseInt only sees up to three digits
        // and cannot overflow; "256" and "1000" are both rejected.
        for (String section : sections) if (section.length() > 3 || Integer.parseInt(section) > 255) return CacheConf.IP_ADDRESSES_CAN_HAVE_VALUES_BETWEEN;
        // Leading zeros are refused: "0" is fine, while "01" or "010" are not.
        for (String section : sections) if (section.length() > 1 && section.startsWith("0")) return CacheConf.IP_ADDRESS_FORMAT_IS_INCORRECT;
        return null;
    }

    private boolean[] send(Object sender, String message, String address, boolean sendMessage, boolean formatted) {
        // The address is passed through String.valueOf before replacing, so a null address becomes
        // "null" in the message.
        if (sendMessage) platformUtils.sendMessage(sender, message.replace("%address%", String.valueOf(address)));
        // Returns {formatted, !formatted}, so exactly one flag is true whenever a message was
        // produced.
        return new boolean[] {formatted, !formatted};
    }

    public String getHostAddress(InetAddress address) {
        // A null address is shown as the configured UNKNOWN text.
        return address == null ? CacheConf.UNKNOWN : address.getHostAddress();
    }

    /**
     * Returns false for a null socket address and never calls the callback then; otherwise the
     * text is handed to PlatformUtils.callback with the sync flag.
     */
    public boolean getHostAddress(InetSocketAddress address, Consumer<String> callback, boolean sync) {
        if (address == null) return false;
        platformUtils.callback(callback, getHostAddress(address.getAddress()), sync);
        return true;
    }

    /**
     * True when SWITCH_ADDRESS is on and the uuid last joined from another address; otherwise the address is stored.
     */
    public boolean checkCHANGE(String address, String username, String uuid) {
        String stored = platformUtils.getUuidData(uuid, "address");
        if (CacheConf.SWITCH_ADDRESS && stored != null && !stored.equals(address)) return true;
        // Writes only when the address differs from the stored one or nothing is stored, so
        // repeated joins from one address cause no writes.
        if (!address.equals(stored)) platformUtils.setUuidData(uuid, "address", address);
        return false;
    }
}
