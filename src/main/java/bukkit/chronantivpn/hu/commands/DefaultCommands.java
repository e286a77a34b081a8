/*
 * Handles the plugin's main command, whose only action is "reload". With the permission
 * chronantivpn.chronantivpn.reload, it reloads the configuration through CreateConf.checkValidConf
 * and reports success or an error pointing to the console. Any other arguments print the reload
 * help.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateConf;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class DefaultCommands implements CommandExecutor {

    private final RandomUtils randomUtils;
    private final CreateConf createConf;

    public DefaultCommands(Main main) {
        if (main == null || (this.randomUtils = main.getRandomUtils()) == null || (this.createConf = main.getCreateConf()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("DefaultCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] split) {
        // "reload" must be the only argument and may be typed in any case; "reload now" shows the
        // help.
        if (split.length == 1 && split[0].equalsIgnoreCase("reload")) {
            if (this.randomUtils.hasPermission(sender, "chronantivpn.chronantivpn.reload")) {
                // checkValidConf shuts the plugin down only while userdata is not yet set up.
                // After startup a bad file leaves the plugin running with this error message.
                if (this.createConf.checkValidConf()) this.randomUtils.sendUser(sender, CacheConf.RELOAD_SUCCESSFULLY, false);
                else this.randomUtils.sendUser(sender, "&cError! &cThe config.yml could not be reloaded, check the console!", false);
            } else this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.chronantivpn.reload"), false);
        } else this.randomUtils.sendUser(sender, CacheConf.RELOAD_HELP, false);
        // Always true, so Bukkit never adds its usage line to the messages already sent.
        return true;
    }
}
