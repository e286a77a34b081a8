/*
 * Supplies tab completion for the address limiter command: "clear" as the first word, then the
 * host addresses of online players once "clear" has been typed. Senders who fail the clear
 * permission get an empty list.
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

public class AddressLimiterTab implements TabCompleter {

    private final RandomUtils RandomUtils;

    public AddressLimiterTab(Main plugin) {
        if (plugin == null || (this.RandomUtils = plugin.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("AddressLimiterTab class failed to load!");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] split) {
        // A set, so players who share an address produce one suggestion, in no fixed order.
        Set<String> words = new HashSet<>();
        // hasPermission always passes for non-players, so the console gets suggestions too.
        if (!RandomUtils.hasPermission(sender, "chronantivpn.addresslimiter.clear")) return new ArrayList<>();
        if (split.length == 1) words.add("clear");
        // The online players' addresses are the ones the limiter has seen.
        else if (split.length == 2 && split[0].equalsIgnoreCase("clear")) RandomUtils.getOnlineUsers().forEach(online -> {
            // getAddress() of an InetSocketAddress is null when it is unresolved; such players are
            // skipped.
            InetAddress address = online.getAddress().getAddress();
            if (address != null) words.add(address.getHostAddress());
        });
        return new ArrayList<>(words);
    }
}
