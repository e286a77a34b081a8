/*
 * Handles the address limiter command, where only "clear <address>" does work and anything else
 * prints the help text. A clear passes a permission check, then the ADDRESS_LIMITER_CHECK config
 * switch, then an address format check, and only then asks AddressLimiterChecker to drop the
 * address, reporting cleared or not found.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import mc.chronantivpn.hu.checker.AddressLimiterChecker;
import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class AddressLimiterCommands implements CommandExecutor {

    private final RandomUtils randomUtils;
    private final IPChecker ipChecker;
    private final AddressLimiterChecker addressLimiterChecker;

    public AddressLimiterCommands(Main main) {
        // Each getter result is assigned inside the condition. The chain stops at the first null,
        // shuts the plugin down and throws, so every field is non-null once construction succeeds.
        if (main == null || (this.randomUtils = main.getRandomUtils()) == null || (this.ipChecker = main.getIPChecker()) == null || (this.addressLimiterChecker = main.getAddressLimiterChecker()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("AddressLimiterCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] split) {
        if (split.length == 2 && split[0].equalsIgnoreCase("clear")) {
            if (!this.randomUtils.hasPermission(sender, "chronantivpn.addresslimiter.clear")) this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.addresslimiter.clear"), false);
            else if (!CacheConf.ADDRESS_LIMITER_CHECK) this.randomUtils.sendUser(sender, CacheConf.ADDRESS_LIMITER_DISABLED, false);
            else {
                String address = split[1];
                // Only the format is checked: any well-formed address may be cleared.
                if (this.ipChecker.isUnresolved(sender, address, false, true)[0]) return true;
                // A false result from clearAddress is shown to the sender as the not-found
                // message, not as an error.
                if (this.addressLimiterChecker.clearAddress(address)) this.randomUtils.sendUser(sender, CacheConf.ADDRESS_DATA_CLEARED.replace("%address%", address), false);
                else this.randomUtils.sendUser(sender, CacheConf.ADDRESS_NOT_FOUND.replace("%address%", address), false);
            }
        } else this.randomUtils.sendUser(sender, CacheConf.ADDRESS_LIMITER_HELP, false);
        // Always true, so Bukkit does not print the command's usage line; each path has already
        // sent its own message.
        return true;
    }
}
