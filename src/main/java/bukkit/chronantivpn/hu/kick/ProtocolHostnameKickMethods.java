/*
 * Blocks logins whose handshake hostname is blacklisted, using ProtocolLib to read the handshake
 * packet. The constructor registers a packet listener. For handshakes heading into the login
 * state, the listener splits the sent server address through HostnameChecker and stores the pieces
 * under the player's address in a static map. The pre-login handler takes that address's list out
 * and tests each entry. An empty entry or a blacklist hit disallows the login, using the Folia
 * kick when on Folia with Adventure present, and the event is broadcast, logged and sent to
 * Discord.
 */
package bukkit.chronantivpn.hu.kick;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import folia.chronantivpn.hu.FoliaKick;

import geyser.chronantivpn.hu.NameValidation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mc.chronantivpn.hu.checker.HostnameChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;
import mc.chronantivpn.hu.utils.StartUtils;
import mc.chronantivpn.hu.webhook.DiscordNotification;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class ProtocolHostnameKickMethods implements Listener {

    private final ProtocolManager PROTOCOL_MANAGER = ProtocolLibrary.getProtocolManager();
    private final RandomUtils RANDOM_UTILS;
    private final DiscordNotification DISCORD_NOTIFICATION;
    private final IPChecker IP_CHECKER;
    /**
     * Adventure is probed once. The Folia kick is chosen only when this and Main.CHECK_FOLIA are
     * both true.
     */
    private final boolean checkAdventureAPI;

    public ProtocolHostnameKickMethods(Main plugin) {
        this.RANDOM_UTILS = plugin.getRandomUtils();
        this.DISCORD_NOTIFICATION = plugin.getDiscordNotification();
        this.IP_CHECKER = plugin.getIPChecker();
        this.checkAdventureAPI = StartUtils.checkPlatform("net.kyori.adventure.text.Component");
        // Registration happens during construction, so the handler is live as soon as the object
        // exists. Calling createPacketListeners again adds a second handler.
        createPacketListeners(plugin);
    }

    // Hostnames collected from handshake packets by address, checked at that address's pre-login
    private static final Map<String, List<String>> HOSTNAMES = new HashMap<>();

    public void createPacketListeners(Main plugin) {
        PROTOCOL_MANAGER.addPacketListener(new HandshakeHandler(plugin));
    }

    /**
     * This is an inner class so it can reach the outer IP_CHECKER and addHostname.
     */
    private final class HandshakeHandler extends PacketAdapter {

        public HandshakeHandler(Main plugin) {
            // LOWEST priority places this handler among the first ProtocolLib listeners to see
            // SET_PROTOCOL.
            super(plugin, ListenerPriority.LOWEST, PacketType.Handshake.Client.SET_PROTOCOL);
        }

        @Override
        public void onPacketReceiving(PacketEvent event) {
            try {
                PacketContainer container = event.getPacket();
                // This reads the handshake's next-state field. Status pings are skipped, so only
                // login attempts record hostnames.
                if (container.getProtocols().read(0) == PacketType.Protocol.LOGIN) {
                    String hostname = container.getStrings().read(0);
                    if (hostname == null || hostname.isEmpty()) return;
                    // The key is the string IP_CHECKER gives for the sender's address. onConnect
                    // uses the same conversion, so its lookup matches.
                    for (String cleaned : HostnameChecker.getHostname(hostname)) addHostname(IP_CHECKER.getHostAddress(event.getPlayer().getAddress().getAddress()), cleaned);
                }
            } catch (Exception e) {
                ConsoleUtils.sendError("&cProtocolLib error: &cAn unforeseen error occurred!");
                e.printStackTrace();
            }
        }
    }

    @EventHandler
    public void onConnect(AsyncPlayerPreLoginEvent event) {
        String username = event.getName();
        String address = IP_CHECKER.getHostAddress(event.getAddress());
        // Entries are tested oldest first. An address with no recorded handshake gets an empty
        // list and passes.
        for (String hostname : getHostname(address)) {
            // An empty entry blocks the login and is reported with UNKNOWN in place of a hostname.
            if (hostname == null || hostname.isEmpty()) {
                disconnect(event, CacheConf.HOSTNAME_CANNOT_BE_NULL);
                sendNotification(username, address, CacheConf.UNKNOWN, "HOSTNAME BLACKLIST");
                return;
            }
            // Only the first blacklisted hostname kicks the player and is reported. Remaining
            // entries are discarded unchecked.
            if (HostnameChecker.checkBlacklist(hostname)) {
                disconnect(event, CacheConf.HOSTNAME_IS_BLOCKED.replace("%hostname%", hostname));
                sendNotification(username, address, hostname, "HOSTNAME BLACKLIST");
                break;
            }
        }
    }

    private void disconnect(AsyncPlayerPreLoginEvent event, String reason) {
        // The configured reason is rewritten through getKickReason only when
        // NameValidation.checkPlatform() is false.
        if (!NameValidation.checkPlatform()) reason = RANDOM_UTILS.getKickReason(null, reason);
        disallow(event, reason);
    }

    private void disallow(AsyncPlayerPreLoginEvent event, String reason) {
        if (Main.CHECK_FOLIA && checkAdventureAPI) FoliaKick.foliaKick(event, reason);
        else event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, reason);
    }

    private void sendNotification(String username, String address, String hostname, String mode) {
        String notification = CacheConf.HOSTNAME_BLACKLIST_NOTIFICATION.replace("%user%", username).replace("%hostname%", hostname).replace("%mode%", mode);
        RANDOM_UTILS.broadcast(null, notification, false);
        ConsoleUtils.sendInfo(notification);
        // Discord receives UNKNOWN in the last slot rather than the hostname.
        DISCORD_NOTIFICATION.sendDiscord(mode, username, address, CacheConf.UNKNOWN);
    }

    /**
     * Remove-then-add keeps each address's list free of duplicates, the most recent at the end.
     */
    private void addHostname(String address, String hostname) {
        synchronized (HOSTNAMES) {
            List<String> hostnames = HOSTNAMES.computeIfAbsent(address, key -> new LinkedList<>());
            // For example, adding b to [b, c] gives [c, b].
            if (hostnames.contains(hostname)) hostnames.remove(hostname);
            hostnames.add(hostname);
        }
    }

    /**
     * Takes the address's hostnames out under the lock, so each handshake is checked at one login.
     */
    private List<String> getHostname(String address) {
        synchronized (HOSTNAMES) {
            // Removing the list instead of reading it means a repeated pre-login from the same
            // address finds nothing until a new handshake is recorded.
            List<String> hostnames = HOSTNAMES.remove(address);
            return hostnames == null ? new LinkedList<>() : hostnames;
        }
    }
}
