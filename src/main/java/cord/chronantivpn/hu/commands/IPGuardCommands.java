/*
 * Handles a BungeeCord proxy command that manages per-player IP protection records: add binds a
 * player name to an address, remove drops a binding, check shows one record and list prints them.
 * Each branch checks the argument count, a per-subcommand permission and the inputs, then calls a
 * private router method. The router uses the SQL database when checkDisconnect() reports false and
 * the file-based userdata store otherwise, and results come back through callbacks. The
 * constructor takes every dependency from main, and tab completion suggests subcommands the sender
 * may use, then online names or addresses.
 */
package cord.chronantivpn.hu.commands;

import cord.chronantivpn.hu.Main;
import cord.chronantivpn.hu.createconf.CreateUserdata;
import cord.chronantivpn.hu.utils.RandomUtils;
import cord.chronantivpn.hu.utils.ShutdownUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;
import mc.chronantivpn.hu.tab.CheckSubCommands;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.TabExecutor;

import org.jetbrains.annotations.NotNull;

public class IPGuardCommands extends Command implements TabExecutor {

    private final ProxyServer server;
    private final Main main;
    private final JsonFetcher jsonFetcher;
    private final SocketFetcher socketFetcher;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;
    private final RandomUtils randomUtils;
    private final SQLDatabase sqlDatabase;
    private final CreateUserdata createUserdata;
    private final UuidFetcher uuidFetcher;
    /**
     * Holds add, remove and check but not list; tab completion only uses it to decide whether the
     * second argument should be completed with online player names.
     */
    private final List<String> subCommands;

    public IPGuardCommands(Main main, String command, String... aliases) {

        // The command gets a null permission at the proxy level, so anyone may run it and access
        // is checked per subcommand with hasPermission.
        super(command, null, aliases);

        this.main = main;
        // Each field is assigned inside the condition, and short-circuiting stops at the first
        // null. The plugin is then shut down and the exception aborts construction, so no instance
        // exists with unassigned dependencies.
        if (
            main == null
                || (this.server = main.SERVER) == null
                || (this.jsonFetcher = main.getJsonFetcher()) == null
                || (this.socketFetcher = main.getSocketFetcher()) == null
                || (this.ipChecker = main.getIPChecker()) == null
                || (this.vpnChecker = main.getVPNChecker()) == null
                || (this.randomUtils = main.getRandomUtils()) == null
                || (this.sqlDatabase = main.getSQLDatabase()) == null
                || (this.createUserdata = main.getCreateUserdata()) == null
                || (this.uuidFetcher = main.getUuidFetcher()) == null
        ) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPGuardCommands class failed to load!");
        }

        // Filled in a fixed order; only tab completion reads it.
        this.subCommands = new ArrayList<>();
        subCommands.add("add");
        subCommands.add("remove");
        subCommands.add("check");
    }

    @Override
    public void execute(@NotNull CommandSender sender, @NotNull String[] split) {

        final int checkCommandSize = split.length;
        if (checkCommandSize == 0) { // /protection
            this.randomUtils.sendUser(sender, CacheConf.PROTECTION_HELP);
            return;
        }

        // Subcommand names are matched case-insensitively, so "ADD" and "add" behave the same.
        if (split[0].equalsIgnoreCase("add")) { // /protection add

            if (checkCommandSize == 3) { // /protection add <Player> <IP>

                if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.add")) {

                    final String username = split[1];
                    // The sender is passed to the name check, and a rejected name ends the command
                    // here before any storage work.
                    if (!this.uuidFetcher.isValidName(sender, username, true))
                        return;

                    final String address = split[2];
                    // The checker returns two flags, and either one being true stops the add
                    // before the UUID lookup starts.
                    final boolean[] unresolved = this.ipChecker.isUnresolved(sender, address, true, true);
                    if (unresolved[0] || unresolved[1])
                        return;

                    // Sent before the lookup because the UUID only arrives later in the callback
                    // below.
                    this.randomUtils.sendUser(sender, CacheConf.UUID_DATA_RETRIEVAL_STARTED);

                    // Everything from here runs inside the UUID callback, so the storage write
                    // depends on the lookup finishing.
                    this.uuidFetcher.getOfflineUuid(sender, username, false, uuid -> {

                        // A UUID the fetcher marks as unresolved is never stored; the sender is
                        // told and the add stops.
                        if (this.uuidFetcher.isUnresolved(uuid)) {
                            this.randomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL);
                            return;
                        }

                        // The boolean return and the callback mean different things: false here
                        // means the router refused the call, while the callback's success flag
                        // reports the outcome of the write itself.
                        if (
                            !this.setGuard(username, uuid, address, success -> {

                                if (success) {
                                    // On success the player with that name is disconnected with
                                    // the reconnect message before the sender gets the
                                    // confirmation, with the name and address filled into the
                                    // template.
                                    this.randomUtils.disconnect(this.randomUtils.getUser(username), CacheConf.THE_CHARACTER_IS_PROTECTED_RECONNECT);
                                    this.randomUtils.sendUser(sender, CacheConf.PLAYER_SUCCESSFULLY_PROTECTED.replace("%username%", username).replace("%address%", address));
                                } else
                                    this.randomUtils.sendUser(sender, CacheConf.PROTECTION_FAILED.replace("%username%", username));
                            }, true)
                        ) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'setGuard()' §cmethod incorrectly!");
                    }, true);
                } else
                    this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.add"));
            } else
                this.randomUtils.sendUser(sender, CacheConf.PROTECTION_ADD_HELP);
        } else if (split[0].equalsIgnoreCase("remove")) { // /protection remove

            if (checkCommandSize == 2) { // /protection remove <Player>

                if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.remove")) {

                    final String username = split[1];
                    if (!this.uuidFetcher.isValidName(sender, username, true))
                        return;

                    // A false success in the callback is reported as the player not being under
                    // protection, so a failed removal and a missing record produce the same
                    // message.
                    if (
                        !this.removeGuard(username, success -> {

                            if (success)
                                this.randomUtils.sendUser(sender, CacheConf.USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY.replace("%username%", username));
                            else
                                this.randomUtils.sendUser(sender, CacheConf.PLAYER_NOT_UNDER_PROTECTION.replace("%username%", username));
                        }, true)
                    ) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'removeGuard()' §cmethod incorrectly!");
                } else
                    this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.remove"));
            } else
                this.randomUtils.sendUser(sender, CacheConf.PROTECTION_REMOVE_HELP);
        } else if (split[0].equalsIgnoreCase("check")) { // /protection check

            if (checkCommandSize == 2) { // /protection check <Player>

                if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.check")) {

                    final String username = split[1];
                    if (!this.uuidFetcher.isValidName(sender, username, true))
                        return;

                    // The callback receives a string array: index 0 is a flag, and indexes 1 to 3
                    // hold the stored username, UUID and address that fill the template.
                    if (
                        !this.getIPGuard(username, protection -> {

                            // Boolean.valueOf is true only for the text "true" in any letter case;
                            // null or any other value falls through to the not-protected message.
                            if (Boolean.valueOf(protection[0]))
                                this.randomUtils.sendUser(sender, CacheConf.PROTECTION_DATA_RETRIEVAL.replace("%username%", protection[1]).replace("%uuid%", protection[2]).replace("%address%", protection[3]));
                            else
                                this.randomUtils.sendUser(sender, CacheConf.PLAYER_NOT_UNDER_PROTECTION.replace("%username%", username));
                        }, true)
                    ) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'getIPGuard()' §cmethod incorrectly!");
                } else
                    this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.check"));
            } else
                this.randomUtils.sendUser(sender, CacheConf.PROTECTION_CHECK_HELP);
        } else if (split[0].equalsIgnoreCase("list")) { // /protection list

            // list takes no further arguments; any extra argument shows the list help instead.
            if (checkCommandSize == 1) { // /protection list

                if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.list")) {

                    // The callback sends one ON_THE_PROTECTION message for each formatted string
                    // the store hands it.
                    if (
                        !this.getFormatIPGuard(protection ->
                            this.randomUtils.sendUser(sender, CacheConf.ON_THE_PROTECTION.replace("%protected%", protection)), true
                        )
                    ) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'getFormatIPGuard()' §cmethod incorrectly!");
                } else
                    this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.list"));
            } else
                this.randomUtils.sendUser(sender, CacheConf.PROTECTION_LIST_HELP);
        } else
            this.randomUtils.sendUser(sender, CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY.replace("%permission%", "chronantivpn.protection.list"));
    }

    /**
     * checkSynchronously is forwarded only to the SQL store; the userdata fallback does not
     * receive it.
     */
    private boolean setGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!this.sqlDatabase.checkDisconnect())
            return this.sqlDatabase.setGuard(username, uuid, address, consumer, checkSynchronously);
        else
            return this.createUserdata.setGuard(username, uuid, address, consumer);
    }

    /**
     * Same routing as setGuard: SQL when checkDisconnect() is false, userdata otherwise.
     */
    private boolean removeGuard(String username, Consumer<Boolean> consumer, boolean checkSynchronously) {
        if (!this.sqlDatabase.checkDisconnect())
            return this.sqlDatabase.removeUsernameGuard(username, consumer, checkSynchronously);
        else
            return this.createUserdata.removeGuard(username, consumer);
    }

    /**
     * Chooses the store for a single record lookup with the same connection test.
     */
    private boolean getIPGuard(String username, Consumer<String[]> consumer, boolean checkSynchronously) {
        if (!this.sqlDatabase.checkDisconnect())
            return this.sqlDatabase.getIPGuard(username, consumer, checkSynchronously);
        else
            return this.createUserdata.getIPGuard(username, consumer);
    }

    /**
     * Chooses the store for the full listing; both stores deliver the results through the
     * consumer.
     */
    private boolean getFormatIPGuard(Consumer<String> consumer, boolean checkSynchronously) {
        if (!this.sqlDatabase.checkDisconnect())
            return this.sqlDatabase.getFormatIPGuard(consumer, checkSynchronously);
        else
            return this.createUserdata.getFormatIPGuard(consumer);
    }

    @Override
    public Iterable<String> onTabComplete(CommandSender sender, String[] split) {

        final int checkCommandSize = split.length;
        // For the first argument the local list shadows the field, and list is offered here only
        // when the sender holds its permission.
        if (checkCommandSize == 1) {

            final List<String> subCommands = new ArrayList<>();
            if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.add"))
                subCommands.add("add");
            if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.remove"))
                subCommands.add("remove");
            if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.check"))
                subCommands.add("check");
            if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.list"))
                subCommands.add("list");

            return subCommands;
        }

        final String subCommand = split[0];
        // The permission node is built from the first argument exactly as typed, so its letter
        // case carries into the node.
        final boolean checkPermission = this.randomUtils.hasPermission(sender, "chronantivpn.protection." + subCommand);

        // The third argument of add is completed with the online players' host addresses. The set
        // removes duplicates when players share an IP, and players with a null InetAddress are
        // skipped.
        if (checkCommandSize == 3 && subCommand.toLowerCase().equals("add") && checkPermission) {

            final Set<String> addresses = new HashSet<>();
            this.server.getPlayers().forEach(online -> {
                final InetAddress address = online.getAddress().getAddress();
                if (address != null) {
                    addresses.add(address.getHostAddress());
                }
            });

            return addresses;
        }
        else if (checkCommandSize == 2 && CheckSubCommands.checkSubCommands(subCommand, this.subCommands) && checkPermission) {

            final Set<String> usernames = new HashSet<>();
            this.server.getPlayers().forEach(online -> usernames.add(online.getName()));

            return usernames;
        }
        else
            return new ArrayList<>();
    }
}
