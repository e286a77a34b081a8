/*
 * Listens for player and console commands and cancels those isBlocked matches. A player who sends
 * one is kicked with the configured message, and staff and the console receive a notification
 * naming the player and the command. A console sender only gets a refusal text. isBlocked holds
 * the single matching rule for both paths.
 */
package bukkit.chronantivpn.hu.listener;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.Arrays;
import java.util.List;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.server.ServerCommandEvent;

/**
 * Stops the PlugMan commands that would disable, unload or reload this plugin.
 */
public class AntiCommands implements Listener {

    private static final List<String> SUB_COMMANDS = Arrays.asList("disable", "unload", "reload", "restart", "load");

    /**
     * The plugin's name from its description, compared ignoring case against the command
     * arguments.
     */
    private final String name;
    private final RandomUtils randomUtils;

    public AntiCommands(Main main) {
        if (main == null || (this.name = main.getDescription().getName()) == null || (this.randomUtils = main.getRandomUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("AntiCommands class failed to load!");
        }
    }

    /**
     * LOWEST handlers run first in Bukkit, so the command is cancelled before other listeners see
     * it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String command = event.getMessage();
        // The player message starts with "/", which is cut off; console commands arrive without
        // it.
        if (!isBlocked(command.substring(1))) return;
        event.setCancelled(true);
        Player player = event.getPlayer();
        // The player is kicked before staff and the console are told.
        this.randomUtils.disconnect(player, CacheConf.COMMAND_DISABLED_KICK);
        String notification = CacheConf.ANTI_COMMANDS_NOTIFICATION.replace("%user%", player.getName()).replace("%command%", command);
        this.randomUtils.broadcast(player, notification, false);
        ConsoleUtils.sendInfo(notification);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onServerCommand(ServerCommandEvent event) {
        if (!isBlocked(event.getCommand())) return;
        event.setCancelled(true);
        this.randomUtils.sendUser(event.getSender(), CacheConf.COMMAND_DISABLED_TEXT, false);
    }

    /**
     * "plugman"/"pm" (also "plugman:..."), a listed subcommand, and this plugin's name among the arguments.
     */
    private boolean isBlocked(String command) {
        String[] split = command.trim().split("\\s+");
        // A label, a subcommand and at least one argument are needed, so "pm disable" alone passes
        // through.
        if (split.length < 3) return false;
        String label = split[0].toLowerCase();
        // Without a colon, indexOf gives -1 and substring(0) keeps the whole label; "plugman:pm"
        // becomes "pm".
        label = label.substring(label.indexOf(':') + 1);
        if (!(label.equals("plugman") || label.equals("pm")) || !SUB_COMMANDS.contains(split[1].toLowerCase())) return false;
        // Any argument position counts, so "pm unload Other <name>" is blocked as well.
        for (int i = 2; i < split.length; i++) if (split[i].equalsIgnoreCase(this.name)) return true;
        return false;
    }
}
