/*
 * Runs the chain of login checks for one player, each stage handing control to the next through a
 * callback given to a fetcher or store. After name validation, the order is: UUID lookup and
 * address resolution; the IP-guard lookup, using the SQL database unless checkDisconnect() reports
 * it down, and the userdata file otherwise; a JSON lookup for the address; format, blacklist and
 * IP-guard checks; the stored-reason lookup; the exception lists, address limiter and address
 * change; then country change, VPN, proxy and country blocks when the JSON status passes; and
 * finally a socket probe and the custom kick checks. Any stage that cannot start its lookup
 * disconnects the player with a fixed message.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.fetcher.BukkitUuidFetcher;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import com.google.gson.JsonObject;

import geyser.chronantivpn.hu.NameValidation;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.entity.Player;

public class KickMethods {
    private final CreateUserdata createUserdata;
    private final AddressLimiterChecker addressLimiterChecker;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;
    private final JsonFetcher jsonFetcher;
    private final SocketFetcher socketFetcher;
    private final UuidFetcher uuidFetcher;
    private final RandomUtils randomUtils;
    private final DiscordNotification discordNotification;
    private final CustomKickMethods customKickMethods;
    private final SQLDatabase sqlDatabase;

    /**
     * The first null dependency shuts the plugin down and throws. The final fields count as
     * assigned only because getting past the if requires every getter to have run and returned
     * non-null.
     */
    public KickMethods(Main main) {
        if (main == null || (createUserdata = main.getCreateUserdata()) == null || (addressLimiterChecker = main.getAddressLimiterChecker()) == null ||
                (ipChecker = main.getIPChecker()) == null || (vpnChecker = main.getVPNChecker()) == null || (jsonFetcher = main.getJsonFetcher()) == null || (socketFetcher = main.getSocketFetcher()) == null || (uuidFetcher = main.getUuidFetcher()) == null ||
                (randomUtils = main.getRandomUtils()) == null || (discordNotification = main.getDiscordNotification()) == null || (customKickMethods = main.getCustomKickMethods()) == null || (sqlDatabase = main.getSQLDatabase()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("KickMethods class failed to load!");
        }
    }

    public void handleCheckAntiVPN(Player user, String username) {
        // Every later stage uses this value returned by NameValidation, not the raw username
        // argument.
        final String name = NameValidation.getUsername(username, true);

        if (!uuidFetcher.isValidName(user, name, false)) {
            randomUtils.disconnect(user, CacheConf.INCORRECT_USERNAME);
            return;
        }
        // The UUID arrives through the callback; a false return means the lookup never started.
        if (!BukkitUuidFetcher.getOnlineUuid(user, uuid -> handleUuidTasks(user, name, uuid), true))
            randomUtils.disconnect(user, "Failed to initiate UUID fetch!");
    }

    private void handleUuidTasks(Player user, String username, String uuid) {
        // An unresolved UUID ends the chain before any address work.
        if (uuidFetcher.isUnresolved(uuid)) {
            randomUtils.disconnect(user, CacheConf.FAILED_TO_RETRIEVE_UUID);
            return;
        }
        // If address resolution cannot start, the kick reports UNKNOWN for both address and
        // country but still notifies.
        if (!ipChecker.getHostAddress(user.getAddress(), address -> handleAddressTasks(user, username, uuid, address), true))
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.NULL_ADDRESS_DETECTED, "ADDRESS UNRESOLVED", true);
    }

    /**
     * success is the IP-guard result. It is carried through the JSON fetch and only acted on in
     * handleJsonTasks, after the format and blacklist checks.
     */
    private void handleIPGuardTasks(Player user, String username, String uuid, String address, boolean success) {
        String url = jsonFetcher.getWebsiteUrl(address);
        if (!jsonFetcher.getJson(address, 1, url, json -> handleJsonTasks(user, username, uuid, address, json, success), true))
            randomUtils.disconnect(user, "Failed to initiate Json fetch!");
    }

    private void handleAddressTasks(Player user, String username, String uuid, String address) {
        // Both stores report back to the same callback, so the rest of the chain does not depend
        // on which store answered.
        if (!(!sqlDatabase.checkDisconnect() ?
                sqlDatabase.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true) :
                createUserdata.checkIPGuard(username, uuid, address, success -> handleIPGuardTasks(user, username, uuid, address, success), true)))
            randomUtils.disconnect(user, "Called the 'checkIPGuard()' method incorrectly!");
    }

    private void handleJsonTasks(Player user, String username, String uuid, String address, JsonObject json, boolean success) {
        String isocode = vpnChecker.getIsoCode(json, address);
        // Index 0 flags a badly formatted address, which is kicked with UNKNOWN address and
        // country. Index 1 flags a blacklisted address.
        boolean[] unresolved = ipChecker.isUnresolved(user, address, !CacheConf.LOCALHOST, false);

        if (unresolved[0]) {
            handleKick(user, username, uuid, CacheConf.UNKNOWN, CacheConf.UNKNOWN, CacheConf.ADDRESS_FORMAT_IS_INCORRECT, "FORMATTED", true);
            return;
        }

        if (unresolved[1]) {
            handleKick(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_IS_BLACKLISTED, "BLACKLIST", true);
            return;
        }

        // In localhost mode the IP-guard result is ignored. Otherwise a positive result records
        // the player in userdata and blocks them.
        if (!CacheConf.LOCALHOST && success) {
            handleBlacklist(user, username, uuid, address, isocode, CacheConf.THE_USER_IS_UNDER_PROTECTION, "IPGUARD", true);
            return;
        }

        if (!(!sqlDatabase.checkDisconnect() ?
                sqlDatabase.getReason(username, uuid, address, userdata -> handleUserdataTasks(user, username, uuid, address, isocode, userdata, json), true) :
                createUserdata.getReason(username, uuid, address, userdata -> handleUserdataTasks(user, username, uuid, address, isocode, userdata, json), true)))
            randomUtils.disconnect(user, "Failed to initiate Reason fetch!");
    }

    private void handleUserdataTasks(Player user, String username, String uuid, String address, String isocode, String[] userdata, JsonObject json) {
        // userdata[0] is read as a boolean string marking a stored block (Boolean.valueOf gives
        // false for null or any non-"true" text), and userdata[1] is the reason that is reused for
        // the kick.
        if (Boolean.valueOf(userdata[0])) {
            randomUtils.broadcast(user, CacheConf.CONNECTION_UNSUCCESSFUL.replace("%name%", username), false);
            handleBlacklist(user, username, uuid, address, isocode, userdata[1], "BLACKLIST", true);
            return;
        }

        // In localhost mode only the stored-block check above applies; everything after it is
        // skipped.
        if (CacheConf.LOCALHOST) return;

        // An address or username exception ends the chain with a console note, so the later
        // checks, including the custom ones, never run.
        if (vpnChecker.checkAddressesException(address)) {
            ConsoleUtils.sendInfo("&8[&3»&8] &fYour address &b" + address + " &fis treated as an exception!");
            return;
        }

        if (vpnChecker.checkUsernamesException(username)) {
            ConsoleUtils.sendInfo("&8[&3»&8] &fYour username &b" + username + " &fis treated as an exception!");
            return;
        }

        // A limiter kick writes no userdata and passes false, so the limiter notification template
        // is used.
        if (addressLimiterChecker.checkAddressCount(address, username)) {
            handleKick(user, username, uuid, address, isocode, CacheConf.EXCESSIVE_CONNECTIONS_DETECTED_FROM_THIS_ADDRESS, "LIMITER", false);
            return;
        }

        if (ipChecker.checkCHANGE(address, username, uuid)) {
            handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ADDRESS, "ADDRESS CHANGE", true);
            return;
        }

        // The change, VPN, proxy and country checks all depend on the JSON response. When
        // checkStatus is false they are skipped, and the chain goes straight to the socket probe.
        if (jsonFetcher.checkStatus(json)) {
            if (vpnChecker.checkCHANGE(isocode, username, uuid)) {
                handleKick(user, username, uuid, address, isocode, CacheConf.FAILED_TO_DECEIVE_THE_ISOCODE, "COUNTRY CHANGE", true);
                return;
            }

            if (CacheConf.ANTIVPN_ENABLED && vpnChecker.checkUseVPN(json, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_VPN, "VPN", true);
                return;
            }

            if (CacheConf.ANTIPROXY_ENABLED && vpnChecker.checkUsePROXY(json, address)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_PROXY, "PROXY", true);
                return;
            }

            if (vpnChecker.checkCOUNTRY(isocode)) {
                handleBlacklist(user, username, uuid, address, isocode, CacheConf.BLOCKED_ON_THE_SERVER_ISOCODE, "COUNTRY", true);
                return;
            }
        }

        // This is the last async step; its boolean chooses between a socket block and the custom
        // kick checks.
        if (!socketFetcher.checkSocket(address, checkSocket -> handleSocketTasks(user, username, uuid, address, isocode, checkSocket), true))
            randomUtils.disconnect(user, "Failed to initiate Socket fetch!");
    }

    private void handleSocketTasks(Player user, String username, String uuid, String address, String isocode, boolean checkSocket) {
        if (checkSocket) {
            handleBlacklist(user, username, uuid, address, isocode, CacheConf.IP_ADDRESS_SOCKET_IS_BLOCKED, "SOCKET", true);
        } else {
            customKickMethods.handleCheckCustomKick(user, username, uuid, address, isocode);
        }
    }

    /**
     * Both notifications are sent only when the disconnect succeeds. checkNotification picks the
     * template in sendNotification.
     */
    private void handleKick(Player user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
        if (randomUtils.disconnect(user, reason)) {
            discordNotification.sendDiscord(mode, username, address, iso);
            sendNotification(user, username, iso, address, mode, checkNotification);
        }
    }

    private void handleBlacklist(Player user, String username, String uuid, String address, String iso, String reason, String mode, Boolean checkNotification) {
        // The userdata entry is written before the kick is attempted, so it is stored even if the
        // disconnect then fails.
        createUserdata.automaticUserdataCreate(createUserdata.getUserdata(), username, uuid, address, reason, !CacheConf.LOCALHOST);
        handleKick(user, username, uuid, address, iso, reason, mode, checkNotification);
    }

    /**
     * true selects ANTI_VPN_NOTIFICATION, filled with user, country code and mode, for example
     * %mode% becomes VPN. false selects ADDRESS_LIMITER_NOTIFICATION, filled with the address and
     * the list returned by addressLimiterChecker.getName.
     */
    private void sendNotification(Player user, String username, String iso, String address, String mode, Boolean checkNotification) {
        String notification = checkNotification ?
                CacheConf.ANTI_VPN_NOTIFICATION.replace("%user%", username).replace("%isocode%", iso).replace("%mode%", mode) :
                CacheConf.ADDRESS_LIMITER_NOTIFICATION.replace("%address%", address).replace("%list%", addressLimiterChecker.getName(address));
        randomUtils.broadcast(user, notification, false);
        ConsoleUtils.sendInfo(notification);
    }
}
