/*
 * Offers "reload" as the only first-argument completion, and only to senders who pass the reload
 * permission; anything else gets an empty list.
 */
package bukkit.chronantivpn.hu.tab;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class DefaultTab implements TabCompleter {

    private final RandomUtils RandomUtils;

    public DefaultTab(Main plugin) {
        if (plugin == null || (this.RandomUtils = plugin.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("DefaultTab class failed to load!");
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] split) {
        List<String> subCommands = new ArrayList<>();
        // Suggestions are offered only for the first argument; later positions always get an empty
        // list.
        if (split.length == 1 && RandomUtils.hasPermission(sender, "chronantivpn.chronantivpn.reload")) subCommands.add("reload");
        return subCommands;
    }
}
