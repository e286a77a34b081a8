/*
 * Proxy helpers that send coloured legacy text, check permissions, disconnect players with the
 * configured header and footer, and look players up by name. They use the ProxyServer taken from
 * Main.SERVER, so they require onEnable to have set it first.
 */
package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class RandomUtils {

    private final ProxyServer server;

    public RandomUtils(Main main) {
        // Fails if the plugin or its SERVER field is still null, stopping the plugin before
        // throwing.
        if (main == null || (this.server = main.SERVER) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("RandomUtils class failed to load!");
        }
    }

    /**
     * A null sender is the console.
     */
    public void sendUser(CommandSender sender, String message) {
        (sender == null ? this.server.getConsole() : sender).sendMessage(TextComponent.fromLegacyText(ConsoleUtils.color(message)));
    }

    public boolean hasPermission(CommandSender sender, String permission) {
        // Unlike the Bukkit version, operators and the console get no automatic pass; the sender's
        // own permission check decides.
        return sender.hasPermission(permission);
    }

    public boolean disconnect(ProxiedPlayer player, String reason) {
        if (player == null) return false;
        // Colour codes are applied first and then parsed into components, so the & codes in
        // HEADER, reason and FOOTER all display.
        player.disconnect(TextComponent.fromLegacyText(ConsoleUtils.color(CacheConf.HEADER + reason + CacheConf.FOOTER)));
        return true;
    }

    public ProxiedPlayer getUser(String username) {
        return this.server.getPlayer(username);
    }
}
