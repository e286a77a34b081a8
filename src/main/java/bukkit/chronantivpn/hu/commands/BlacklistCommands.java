/*
 * Implements the blacklist command with the subcommands add, remove, check and list. onCommand
 * checks the subcommand name, its argument count and the per-subcommand permission in that order,
 * then the username format, before any storage call. Each storage call goes through a helper that
 * uses the SQL database while it is connected and the YAML userdata files otherwise. Both backends
 * answer through a consumer, and a false return is reported as an incorrect call. Adding a player
 * first resolves an offline UUID, then stores the entry, and only after a successful store kicks
 * the player and notifies staff.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.menu.LockMenu;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BlacklistCommands implements CommandExecutor {

    private final RandomUtils randomUtils;
    private final IPChecker ipChecker;
    private final UuidFetcher uuidFetcher;
    private final SQLDatabase sqlDatabase;
    private final CreateUserdata createUserdata;

    public BlacklistCommands(Main main) {
        // The chain stops at the first null getter result, shuts the plugin down and throws, so
        // all five fields are set once construction succeeds.
        if (main == null || (this.randomUtils = main.getRandomUtils()) == null || (this.ipChecker = main.getIPChecker()) == null || (this.uuidFetcher = main.getUuidFetcher()) == null ||
                (this.sqlDatabase = main.getSQLDatabase()) == null || (this.createUserdata = main.getCreateUserdata()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("BlacklistCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] split) {
        int checkCommandSize = split.length;
        // No arguments prints the help instead of an error.
        if (checkCommandSize == 0) {
            this.randomUtils.sendUser(sender, CacheConf.BLACKLIST_HELP, false);
            return true;
        }
        // Lowercased once, so subcommand matching and the permission node
        // "chronantivpn.blacklist.<sub>" ignore the case typed.
        String subCommand = split[0].toLowerCase();
        boolean checkSize = subCommand.equals("add") ? checkCommandSize >= 3 : subCommand.equals("list") ? checkCommandSize == 1 : checkCommandSize == 2;
        // An unknown subcommand wins over a wrong size: "foo" alone reports an incorrect entry,
        // not the help.
        if (!Arrays.asList("add", "remove", "check", "list").contains(subCommand)) this.randomUtils.sendUser(sender, CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY, false);
        else if (!checkSize) this.randomUtils.sendUser(sender, CacheConf.BLACKLIST_HELP, false);
        else if (!this.randomUtils.hasPermission(sender, "chronantivpn.blacklist." + subCommand)) this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.blacklist." + subCommand), false);
        else if (subCommand.equals("list")) {
            // A player gets the blacklist menu from page 0 when LockMenu is enabled. The console,
            // or a player with the menu off, gets one chat line per entry.
            if (sender instanceof Player && LockMenu.isEnabled()) LockMenu.openBlacklistMenu((Player) sender, 0);
            else if (!getBlacklists((blacklists) -> {
                if (blacklists.isEmpty()) this.randomUtils.sendUser(sender, CacheConf.NO_ONE_IS_ON_THE_BLACKLIST, false);
                // Each entry is {name, uuid, addresses, reason} and prints as "name (uuid)
                // addresses - reason"; from the YAML files the addresses arrive joined with ", ".
                for (String[] entry : blacklists) this.randomUtils.sendUser(sender, CacheConf.ON_THE_BLACKLIST.replace("%blacklisted%", entry[0] + " (" + entry[1] + ") " + entry[2] + " - " + entry[3]), false);
            }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'getBlacklists()' &cmethod incorrectly!", false);
        } else {
            String username = split[1];
            // An invalid name ends the command here; this method sends no further message for it.
            if (!this.uuidFetcher.isValidName(sender, username, true)) return true;
            // A console sender is named by the configured CONSOLE text in staff notifications.
            String senderName = sender instanceof Player ? sender.getName() : CacheConf.CONSOLE;
            if (subCommand.equals("add")) add(sender, senderName, username, split);
            else if (subCommand.equals("remove")) {
                // The consumer gets whether an entry was removed, so false there means the user
                // was not listed. A false return from removeBlacklist itself means the request was
                // not accepted.
                if (!removeBlacklist(username, (success) -> {
                    if (success) notify(sender, CacheConf.REMOVED_TO_THE_BLACKLIST.replace("%username%", username), CacheConf.REMOVED_TO_THE_BLACKLIST_BECAUSE_OF_THEM.replace("%username%", username).replace("%sender%", senderName));
                    else this.randomUtils.sendUser(sender, CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%username%", username), false);
                }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'removeBlacklist()' &cmethod incorrectly!", false);
            } else if (!getBlacklist(username, (data) -> {
                // data: {"true"/"false", username, uuid, address, reason}
                if (Boolean.valueOf(data[0])) this.randomUtils.sendUser(sender, CacheConf.BLACKLIST_DATA_RETRIEVAL.replace("%username%", data[1]).replace("%uuid%", data[2]).replace("%address%", data[3]).replace("%reason%", data[4]), false);
                else this.randomUtils.sendUser(sender, CacheConf.USER_IS_NOT_ON_THE_BLACKLIST.replace("%username%", username), false);
            }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'getBlacklist()' &cmethod incorrectly!", false);
        }
        return true;
    }

    /**
     * Reads the address from split[2] and an optional reason, then nests the UUID lookup and the
     * store as callbacks. The kick and notifications therefore run only after the store reports
     * success.
     */
    private void add(CommandSender sender, String senderName, String username, String[] split) {
        String address = split[2];
        // isUnresolved returns two flags. add stops when either is set, while the clear and
        // checker commands look only at the first.
        boolean[] unresolved = this.ipChecker.isUnresolved(sender, address, true, true);
        if (unresolved[0] || unresolved[1]) return;
        String reason = split.length > 3 ? String.join(" ", Arrays.copyOfRange(split, 3, split.length)) : CacheConf.NO_REASON;
        this.randomUtils.sendUser(sender, CacheConf.UUID_DATA_RETRIEVAL_STARTED, false);
        // The store runs inside the UUID callback, so nothing is written when the UUID cannot be
        // resolved.
        this.uuidFetcher.getOfflineUuid(sender, username, false, (uuid) -> {
            if (this.uuidFetcher.isUnresolved(uuid)) this.randomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL, false);
            else if (!setBlacklist(username, uuid, address, reason, (success) -> {
                if (success) {
                    // An online player leaves with the blacklist reason.
                    this.randomUtils.disconnect(this.randomUtils.getUser(username), reason);
                    notify(sender, CacheConf.ADDED_TO_THE_BLACKLIST.replace("%username%", username).replace("%address%", address).replace("%reason%", reason),
                            CacheConf.ADDED_TO_THE_BLACKLIST_BECAUSE_OF_THEM.replace("%username%", username).replace("%address%", address).replace("%reason%", reason).replace("%sender%", senderName));
                } else this.randomUtils.sendUser(sender, CacheConf.A_DATABASE_ERROR_OCCURRED, false);
            }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'setBlacklist()' &cmethod incorrectly!", false);
        }, true);
    }

    /**
     * The sender gets the first message; the staff, and the console when a player sent it, get the notification.
     */
    private void notify(CommandSender sender, String message, String notification) {
        this.randomUtils.sendUser(sender, message, false);
        // A player sender is passed to broadcast; a console sender is passed as null.
        this.randomUtils.broadcast(sender instanceof Player ? (Player) sender : null, notification, false);
        if (sender instanceof Player) ConsoleUtils.sendInfo(notification);
    }

    /**
     * The backend is chosen per call from checkDisconnect, so losing the SQL connection moves
     * later calls to the YAML files. The boolean from either backend is passed straight back.
     */
    private boolean setBlacklist(String username, String uuid, String address, String reason, Consumer<Boolean> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.setBlacklist(username, uuid, address, reason, consumer, runSynchronously);
        else return this.createUserdata.setBlacklist(username, uuid, address, reason, consumer, runSynchronously);
    }

    /**
     * Same backend choice as setBlacklist; the consumer learns whether an entry was removed.
     */
    public boolean removeBlacklist(String username, Consumer<Boolean> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.removeBlacklist(username, consumer, runSynchronously);
        else return this.createUserdata.removeBlacklist(username, consumer, runSynchronously);
    }

    /**
     * Same backend choice; the consumer gets {found flag, name, uuid, addresses, reason}.
     */
    private boolean getBlacklist(String username, Consumer<String[]> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.getBlacklist(username, consumer, runSynchronously);
        else return this.createUserdata.getBlacklist(username, consumer, runSynchronously);
    }

    /**
     * Same backend choice; the list subcommand prints each array it receives as one line.
     */
    public boolean getBlacklists(Consumer<List<String[]>> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.getBlacklists(consumer, runSynchronously);
        else return this.createUserdata.getBlacklists(consumer, runSynchronously);
    }
}
