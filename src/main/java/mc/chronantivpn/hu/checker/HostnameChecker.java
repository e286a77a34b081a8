package mc.chronantivpn.hu.checker;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

public class HostnameChecker {

    private static final Pattern IPV4_PATTERN = Pattern.compile("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

    private static final Set<String> HOSTNAME_BLACKLIST = new HashSet<>();

    static {
        initializeBlacklist();
    }

    private static void initializeBlacklist() {
        CacheConf.HOSTNAME.forEach(address -> {
            // A whole address or a prefix of one, such as "10.20.", is kept.
            Matcher matcher = IPV4_PATTERN.matcher(address);
            if (matcher.matches() || matcher.hitEnd()) {
                HOSTNAME_BLACKLIST.add(address);
            } else {
                ConsoleUtils.sendError("&cError! &cInvalid IP address format: &5" + address);
            }
        });
    }

    public static Set<String> getHostname(String hostname) {
        Set<String> hostnames = new HashSet<>();

        if (hostname.contains("\u0000")) {
            hostname = hostname.split("\u0000")[0];
        }

        if (hostname.contains("static.") && hostname.contains(".clients")) {
            String[] parts = hostname.split("static\\.|\\.clients");
            if (parts.length > 1) {
                String[] octets = parts[1].split("\\.");
                if (octets.length == 4) {
                    hostname = String.join(".", octets[3], octets[2], octets[1], octets[0]);
                }
            }
        }

        Matcher matcher = IPV4_PATTERN.matcher(hostname);
        while (matcher.find()) {
            hostnames.add(matcher.group(0));
        }

        if (hostnames.isEmpty()) {
            hostnames.add(hostname);
        }

        return hostnames;
    }

    public static boolean checkBlacklist(String hostname) {

        //Check if localhost value is false, and if the hostname contains it
        if ((CacheConf.LOCALHOST) ? !hostname.contains("localhost") : hostname.contains("localhost")) {
            ConsoleUtils.sendInfo("&4Invalid! &cYou cannot connect with this IP address: &5" + hostname);
            return true;
        }

        if (!isValidIPv4(hostname)) {
            return false;
        }

        if (!CacheConf.LOCALHOST && (hostname.startsWith("192.168.") || hostname.startsWith("127."))) {
            ConsoleUtils.sendInfo("&4Invalid! &cYou cannot connect with this IP address: &5" + hostname);
            return true;
        }

        if (HOSTNAME_BLACKLIST.stream().anyMatch(hostname::startsWith)) {
            ConsoleUtils.sendInfo("&4Invalid! &cYou cannot connect with this IP address: &5" + hostname);
            return true;
        }

        return false;
    }

    private static boolean isValidIPv4(String address) {
        return IPV4_PATTERN.matcher(address).matches();
    }

}
