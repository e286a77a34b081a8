/*
 * Suggests arguments for the IP protection command, filtered by chronantivpn.protection
 * permissions. The first argument offers the subcommands the sender may use. The second offers
 * online player names for add, remove or check. The third, after add, offers online players'
 * addresses. Only online players are consulted, and a set removes duplicates.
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

import mc.chronantivpn.hu.tab.CheckSubCommands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class IPGuardTab implements TabCompleter {

    private final RandomUtils RandomUtils;
    private final List<String> subCommands;

    public IPGuardTab(Main plugin) {
        // The field is assigned inside the condition. A null plugin or helper shuts the plugin
        // down and throws, so construction fails instead of leaving a null field.
        if (plugin == null || (this.RandomUtils = plugin.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPGuardTab class failed to load!");
        }
        // "list" is offered at the first argument but left out here, so it gets no second-argument
        // suggestions.
        this.subCommands = new ArrayList<>();
        subCommands.add("add");
        subCommands.add("remove");
        subCommands.add("check");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] split) {
        int checkCommandSize = split.length;
        if (checkCommandSize == 1) {
            List<String> subCommands = new ArrayList<>();
            if (RandomUtils.hasPermission(sender, "chronantivpn.protection.add")) subCommands.add("add");
            if (RandomUtils.hasPermission(sender, "chronantivpn.protection.remove")) subCommands.add("remove");
            if (RandomUtils.hasPermission(sender, "chronantivpn.protection.check")) subCommands.add("check");
            if (RandomUtils.hasPermission(sender, "chronantivpn.protection.list")) subCommands.add("list");
            return subCommands;
        }
        String subCommand = split[0];
        // The permission is built from the argument as typed. For example, "check" checks
        // chronantivpn.protection.check.
        boolean checkPermission = RandomUtils.hasPermission(sender, "chronantivpn.protection." + subCommand);
        // Three arguments, such as "add Steve " with the third still being typed, mean addresses
        // are offered.
        if (checkCommandSize == 3 && subCommand.toLowerCase().equals("add") && checkPermission) {
            Set<String> addresses = new HashSet<>();
            RandomUtils.getOnlineUsers().forEach(online -> {
                // Players whose socket address has no resolved InetAddress are skipped.
                InetAddress address = online.getAddress().getAddress();
                if (address != null) addresses.add(address.getHostAddress());
            });
            return new ArrayList<>(addresses);
        }
        if (checkCommandSize == 2 && CheckSubCommands.checkSubCommands(subCommand, subCommands) && checkPermission) {
            Set<String> usernames = new HashSet<>();
            RandomUtils.getOnlineUsers().forEach(online -> usernames.add(online.getName()));
            return new ArrayList<>(usernames);
        }
        // An empty list, not null, is returned so Bukkit adds no default player-name suggestions.
        return new ArrayList<>();
    }
}
