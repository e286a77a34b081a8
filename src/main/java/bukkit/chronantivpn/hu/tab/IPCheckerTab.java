/*
 * Suggests the host addresses of online players as the first argument, for senders who pass the
 * checker permission; anything else returns an empty list.
 */
package bukkit.chronantivpn.hu.tab;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class IPCheckerTab implements TabCompleter {

    private final RandomUtils RandomUtils;

    public IPCheckerTab(Main plugin) {
        if (plugin == null || (this.RandomUtils = plugin.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPCheckerTab class failed to load!");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] split) {
        // A set, so an address shared by several players is listed once, in no fixed order.
        Set<String> addresses = new HashSet<>();
        if (split.length == 1 && RandomUtils.hasPermission(sender, "chronantivpn.checker.check")) RandomUtils.getOnlineUsers().forEach(online -> {
            // Unresolved socket addresses give a null InetAddress and are left out.
            InetAddress address = online.getAddress().getAddress();
            if (address != null) addresses.add(address.getHostAddress());
        });
        return new ArrayList<>(addresses);
    }
}
