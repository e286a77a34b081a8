/*
 * Listens for player logins and refuses those whose connection hostname is missing or blacklisted.
 * The hostname from the event is stripped of its port and expanded by HostnameChecker into
 * candidate forms, and each form is tested against the blacklist. A block disallows the login and
 * sends one notification to players, the console and the Discord webhook. The refusal passes
 * through disconnect, which reformats the reason unless NameValidation.checkPlatform() is true. It
 * then passes through disallow, which uses FoliaKick when Main.CHECK_FOLIA and the Adventure check
 * both hold, and the plain event result otherwise.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import folia.chronantivpn.hu.FoliaKick;

import geyser.chronantivpn.hu.NameValidation;

import mc.chronantivpn.hu.checker.HostnameChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.StartUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class HostnameKickMethods implements Listener {
    private final RandomUtils RANDOM_UTILS;
    private final DiscordNotification DISCORD_NOTIFICATION;
    private final IPChecker IP_CHECKER;
    /**
     * Result of checking for the Adventure Component class, taken once in the constructor and
     * combined with Main.CHECK_FOLIA in disallow.
     */
    private final boolean checkAdventureAPI;

    public HostnameKickMethods(Main main) {
        RANDOM_UTILS = main.getRandomUtils();
        DISCORD_NOTIFICATION = main.getDiscordNotification();
        IP_CHECKER = main.getIPChecker();
        checkAdventureAPI = StartUtils.checkPlatform("net.kyori.adventure.text.Component");
    }

    @SuppressWarnings("deprecation")
    @EventHandler
    public void onConnect(PlayerLoginEvent event) {
        Player user = event.getPlayer();
        final String username = user.getName();
        final String address = IP_CHECKER.getHostAddress(event.getAddress());
        final String hostname = event.getHostname();

        // A missing or empty hostname is blocked outright, and the notification shows
        // CacheConf.UNKNOWN in place of a hostname.
        if (hostname == null || hostname.isEmpty()) {
            disconnect(event, CacheConf.HOSTNAME_CANNOT_BE_NULL);
            sendNotification(username, address, CacheConf.UNKNOWN, "HOSTNAME BLACKLIST");
            return;
        }

        // The first blacklisted form ends the loop, so one login gives one kick and one
        // notification. The login event's hostname ends in ":port", which is cut off first.
        for (final String cleaned : HostnameChecker.getHostname(hostname.split(":")[0])) {
            if (HostnameChecker.checkBlacklist(cleaned)) {
                disconnect(event, CacheConf.HOSTNAME_IS_BLOCKED.replace("%hostname%", cleaned));
                sendNotification(username, address, cleaned, "HOSTNAME BLACKLIST");
                break;
            }
        }
    }

    private void disconnect(PlayerLoginEvent event, String reason) {
        // When checkPlatform() is true, the configured text is passed to disallow unchanged.
        if (!NameValidation.checkPlatform()) reason = RANDOM_UTILS.getKickReason(null, reason);
        disallow(event, reason);
    }

    @SuppressWarnings("deprecation")
    private void disallow(PlayerLoginEvent event, String reason) {
        if (Main.CHECK_FOLIA && checkAdventureAPI) {
            FoliaKick.foliaKick(event, reason);
        } else {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, reason);
        }
    }

    private void sendNotification(String username, String address, String hostname, String mode) {
        // The notification shows the matched cleaned form, not the raw hostname with its port.
        // Discord receives the mode and address, with UNKNOWN for the country code.
        String notification = CacheConf.HOSTNAME_BLACKLIST_NOTIFICATION.replace("%user%", username).replace("%hostname%", hostname).replace("%mode%", mode);
        RANDOM_UTILS.broadcast(null, notification, false);
        ConsoleUtils.sendInfo(notification);
        DISCORD_NOTIFICATION.sendDiscord(mode, username, address, CacheConf.UNKNOWN);
    }
}
