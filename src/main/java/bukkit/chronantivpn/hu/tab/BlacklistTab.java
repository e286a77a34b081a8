/*
 * Suggests arguments for the blacklist command, filtered by the sender's chronantivpn.blacklist
 * permissions. The first argument offers the subcommands the sender may use. The second offers
 * usernames for add, remove or check. The third, after add, offers addresses. Usernames and
 * addresses come from online players and stored userdata, merged through a set so duplicates
 * collapse.
 */
package bukkit.chronantivpn.hu.tab;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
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

public class BlacklistTab implements TabCompleter {

    private final RandomUtils RandomUtils;
    private final CreateUserdata CreateUserdata;
    private final List<String> subCommands;

    public BlacklistTab(Main plugin) {
        // Fields are assigned inside the condition. A null plugin or helper shuts the plugin down
        // and throws, so construction fails instead of leaving null fields.
        if (plugin == null || (this.RandomUtils = plugin.getRandomUtils()) == null || (this.CreateUserdata = plugin.getCreateUserdata()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("BlacklistTab class failed to load!");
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
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.add")) subCommands.add("add");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.remove")) subCommands.add("remove");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.check")) subCommands.add("check");
            if (RandomUtils.hasPermission(sender, "chronantivpn.blacklist.list")) subCommands.add("list");
            return subCommands;
        }
        String subCommand = split[0];
        // The permission is built from the argument as typed. For example, "remove" checks
        // chronantivpn.blacklist.remove.
        boolean checkPermission = RandomUtils.hasPermission(sender, "chronantivpn.blacklist." + subCommand);
        // Three arguments, such as "add Steve " with the third still being typed, mean addresses
        // are offered.
        if (checkCommandSize == 3 && subCommand.toLowerCase().equals("add") && checkPermission) {
            Set<String> addresses = new HashSet<>();
            RandomUtils.getOnlineUsers().forEach(online -> {
                InetAddress address = online.getAddress().getAddress();
                if (address != null) addresses.add(address.getHostAddress());
            });
            // Each stored entry is a collection of addresses, and all of them are merged into the
            // set.
            CreateUserdata.getAddresses().forEach(address -> addresses.addAll(address));
            return new ArrayList<>(addresses);
        }
        // At two arguments a user name is being typed, so only the three subcommands kept in the
        // field qualify.
        if (checkCommandSize == 2 && CheckSubCommands.checkSubCommands(subCommand, subCommands) && checkPermission) {
            Set<String> usernames = new HashSet<>();
            RandomUtils.getOnlineUsers().forEach(online -> usernames.add(online.getName()));
            CreateUserdata.getUsernames().forEach(username -> usernames.add(username));
            return new ArrayList<>(usernames);
        }
        // An empty list, not null, is returned so Bukkit adds no default player-name suggestions.
        return new ArrayList<>();
    }
}
