/*
 * Shared Bukkit helpers for messages, permission checks, kicks and player lookup. Anything that
 * must touch players on the main thread goes through TaskUtils, so Main has to create TaskUtils
 * before this class.
 */
package bukkit.chronantivpn.hu.utils;

import bukkit.chronantivpn.hu.Main;

import java.util.Collection;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RandomUtils {

    private final Main main;
    private final TaskUtils taskUtils;

    public RandomUtils(Main main) {
        if ((this.main = main) == null || (this.taskUtils = main.getTaskUtils()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("RandomUtils class failed to load!");
        }
    }

    /**
     * A null sender is the console; with runSynchronously the message is sent on the main thread.
     */
    public void sendUser(CommandSender sender, String message, boolean runSynchronously) {
        if (runSynchronously) {
            // Re-enters itself with false inside a main-thread task, so the real send happens on
            // that thread. If the plugin is disabled, nothing is sent.
            taskUtils.runTaskSynchronously(() -> sendUser(sender, message, false));
            return;
        }
        if (sender == null) ConsoleUtils.sendInfo(message);
        else sender.sendMessage(ConsoleUtils.color(message));
    }

    public boolean hasPermission(CommandSender sender, String permission) {
        // Non-players such as the console always pass, and operators pass without the node.
        return !(sender instanceof Player) || sender.isOp() || sender.hasPermission(permission);
    }

    public boolean disconnect(Player user, String reason) {
        // A null or offline player counts as not kicked, so the caller can tell nothing happened.
        if (user == null || !user.isOnline()) return false;
        final String kickReason = getKickReason(user, reason);
        // On the main thread the kick happens at once. Elsewhere it is scheduled, and the method
        // returns false only when TaskUtils refuses because the plugin is disabled.
        if (Bukkit.isPrimaryThread()) user.kickPlayer(kickReason);
        else if (!taskUtils.runTaskSynchronously(() -> user.kickPlayer(kickReason))) return false;
        return true;
    }

    public String getKickReason(Player user, String reason) {
        // Wraps the reason in the configured HEADER and FOOTER and then colours the whole text.
        return ConsoleUtils.color(CacheConf.HEADER + reason + CacheConf.FOOTER);
    }

    /**
     * Reaches the online players holding one of the NOTIFICATIONS permissions, except the given one.
     */
    public void broadcast(Player except, String message, boolean runSynchronously) {
        for (Player online : getOnlineUsers()) {
            // Compared by reference, so only that exact Player object is skipped; a null except
            // skips no one.
            if (online == except) continue;
            for (String permission : CacheConf.NOTIFICATIONS) {
                if (online.hasPermission(permission)) {
                    sendUser(online, message, runSynchronously);
                    // Stops at the first matching permission, so a player holding several
                    // NOTIFICATIONS permissions gets the message once.
                    break;
                }
            }
        }
    }

    public Player getUser(String username) {
        return Bukkit.getPlayerExact(username);
    }

    public Collection<? extends Player> getOnlineUsers() {
        return Bukkit.getOnlinePlayers();
    }

    /**
     * The stack trace is printed only with SEND_CONSOLE_ERROR on.
     */
    public void sendError(String message, Exception exception, boolean sendMessage) {
        if (sendMessage) ConsoleUtils.sendError(message);
        // Boolean.TRUE.equals treats a null SEND_CONSOLE_ERROR as off.
        if (exception != null && Boolean.TRUE.equals(CacheConf.SEND_CONSOLE_ERROR)) exception.printStackTrace();
    }
}
