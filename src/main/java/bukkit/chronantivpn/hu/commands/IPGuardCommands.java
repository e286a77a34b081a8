/*
 * Handles a player-protection command with four subcommands: add, remove, check and list. Each
 * subcommand checks the argument count first, then the sender's permission, then validates the
 * username before touching storage. Storage goes through four private helpers that use the SQL
 * database while it is connected and the file-based userdata store otherwise. Results come back
 * through consumers that send the reply to the sender. A boolean false from a helper only means
 * the call was rejected, so the sender gets a fixed error line.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.createconf.CreateUserdata;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import java.util.function.Consumer;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.database.SQLDatabase;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.fetcher.UuidFetcher;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class IPGuardCommands implements CommandExecutor {

    /**
     * Kept as the source of every collaborator below. Several of those collaborators are fetched
     * only so the constructor can reject missing ones.
     */
    private final Main main;
    private final JsonFetcher jsonFetcher;
    private final SocketFetcher socketFetcher;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;
    private final RandomUtils randomUtils;
    private final SQLDatabase sqlDatabase;
    private final CreateUserdata createUserdata;
    private final UuidFetcher uuidFetcher;

    public IPGuardCommands(Main main) {
        this.main = main;
        // The chain short-circuits, assigning each field in order and stopping at the first null.
        // A null main or any null getter therefore ends in a plugin shutdown followed by an
        // exception, and no half-built instance escapes.
        if ((this.main != null) && ((this.jsonFetcher = main.getJsonFetcher()) != null) && ((this.socketFetcher = main.getSocketFetcher()) != null) && ((this.ipChecker = main.getIPChecker()) != null) && ((this.vpnChecker = main.getVPNChecker()) != null) && ((this.randomUtils = main.getRandomUtils()) != null) && ((this.sqlDatabase = main.getSQLDatabase()) != null) && ((this.createUserdata = main.getCreateUserdata()) != null) && ((this.uuidFetcher = main.getUuidFetcher()) != null)) return;
        else {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPGuardCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] split) {
        // The argument count picks between the general help and each subcommand's own help text.
        int checkCommandSize = split.length;
        if (checkCommandSize == 0) this.randomUtils.sendUser(sender, CacheConf.PROTECTION_HELP, false);
        else {
            if (split[0].equalsIgnoreCase("add")) {
                if (checkCommandSize == 3) {
                    if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.add")) {
                        String username = split[1];
                        // An invalid name returns true at once, so the command counts as handled
                        // and no storage call is made.
                        if (!this.uuidFetcher.isValidName(sender, username, true)) return true;
                        String address = split[2];
                        // Two flags come back, and the command stops if either is set. The address
                        // is checked before any UUID lookup is started.
                        boolean[] unresolved = this.ipChecker.isUnresolved(sender, address, true, true);
                        if (unresolved[0] || unresolved[1]) return true;
                        // Sent before the lookup so the sender sees progress while the UUID is
                        // being retrieved.
                        this.randomUtils.sendUser(sender, CacheConf.UUID_DATA_RETRIEVAL_STARTED, false);
                        this.uuidFetcher.getOfflineUuid(sender, username, false, (uuid) -> {
                            // An unresolved UUID stops the add here, so nothing is written with a
                            // missing UUID.
                            if (this.uuidFetcher.isUnresolved(uuid)) this.randomUtils.sendUser(sender, CacheConf.THE_RETRIEVAL_OF_THE_UUID_WAS_UNSUCCESSFUL, false);
                            else if (!setGuard(username, uuid, address, (success) -> {
                                // On success the player, if found by name, is disconnected with
                                // the reconnect message before the sender gets the confirmation.
                                // On failure the sender is told protection failed.
                                if (success) {
                                    this.randomUtils.disconnect(this.randomUtils.getUser(username), CacheConf.THE_CHARACTER_IS_PROTECTED_RECONNECT);
                                    this.randomUtils.sendUser(sender, CacheConf.PLAYER_SUCCESSFULLY_PROTECTED.replace("%username%", username).replace("%address%", address), false);
                                }
                                else this.randomUtils.sendUser(sender, CacheConf.PROTECTION_FAILED.replace("%username%", username), false);
                            }, true)) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'setGuard()' §cmethod incorrectly!", false);
                        }, true);
                    } else this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.add"), false);
                } else this.randomUtils.sendUser(sender, CacheConf.PROTECTION_ADD_HELP, false);
            } else if (split[0].equalsIgnoreCase("remove")) {
                // Remove, like check, needs exactly the subcommand plus one username.
                if (checkCommandSize == 2) {
                    if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.remove")) {
                        String username = split[1];
                        if (!this.uuidFetcher.isValidName(sender, username, true)) return true;
                        // The consumer's false is reported as the player not being protected. This
                        // is distinct from the helper returning false, which prints the
                        // incorrect-call error.
                        if (!removeGuard(username, (success) -> {
                            if (success) this.randomUtils.sendUser(sender, CacheConf.USER_REMOVED_FROM_PROTECTION_SUCCESSFULLY.replace("%username%", username), false);
                            else this.randomUtils.sendUser(sender, CacheConf.PLAYER_NOT_UNDER_PROTECTION.replace("%username%", username), false);
                        }, true)) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'removeGuard()' §cmethod incorrectly!", false);
                    } else this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.remove"), false);
                } else this.randomUtils.sendUser(sender, CacheConf.PROTECTION_REMOVE_HELP, false);
            } else if (split[0].equalsIgnoreCase("check")) {
                if (checkCommandSize == 2) {
                    if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.check")) {
                        String username = split[1];
                        if (!this.uuidFetcher.isValidName(sender, username, true)) return true;
                        if (!getIPGuard(username, (protection) -> {
                            // The array holds a flag string at index 0, then the username, UUID
                            // and address. Boolean.valueOf yields true only for "true" in any
                            // case, so anything else, including null, takes the not-protected
                            // branch.
                            if (Boolean.valueOf(protection[0])) this.randomUtils.sendUser(sender, CacheConf.PROTECTION_DATA_RETRIEVAL.replace("%username%", protection[1]).replace("%uuid%", protection[2]).replace("%address%", protection[3]), false);
                            else this.randomUtils.sendUser(sender, CacheConf.PLAYER_NOT_UNDER_PROTECTION.replace("%username%", username), false);
                        }, true)) this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'getIPGuard()' §cmethod incorrectly!", false);
                    } else this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.check"), false);
                } else this.randomUtils.sendUser(sender, CacheConf.PROTECTION_CHECK_HELP, false);
            } else if (split[0].equalsIgnoreCase("list")) {
                // List takes no arguments beyond the subcommand itself.
                if (checkCommandSize == 1) {
                    if (this.randomUtils.hasPermission(sender, "chronantivpn.protection.list")) {
                        // Each string the consumer receives is inserted into the protected-list
                        // message. An accepted call returns straight away.
                        if (getFormatIPGuard((protection) -> this.randomUtils.sendUser(sender, CacheConf.ON_THE_PROTECTION.replace("%protected%", protection), false), true)) return true;
                        else this.randomUtils.sendUser(sender, "§cError! §cCalled the §5'getFormatIPGuard()' §cmethod incorrectly!", false);
                    } else this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.protection.list"), false);
                } else this.randomUtils.sendUser(sender, CacheConf.PROTECTION_LIST_HELP, false);
            } else this.randomUtils.sendUser(sender, CacheConf.YOU_ENTERED_THE_COMMAND_INCORRECTLY, false);
        }
        // Always true, so Bukkit never prints the command's usage text. Every invalid input has
        // already been answered with its own message.
        return true;
    }

    /**
     * When checkDisconnect() is false the SQL store handles the write, otherwise the userdata
     * store does. The returned boolean tells whether the call was accepted, and the actual outcome
     * arrives through the consumer.
     */
    private boolean setGuard(String username, String uuid, String address, Consumer<Boolean> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.setGuard(username, uuid, address, consumer, runSynchronously);
        else return this.createUserdata.setGuard(username, uuid, address, consumer, runSynchronously);
    }

    /**
     * Uses the same connection test as setGuard, so removal happens in whichever store currently
     * backs writes. The SQL variant removes by username.
     */
    private boolean removeGuard(String username, Consumer<Boolean> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.removeUsernameGuard(username, consumer, runSynchronously);
        else return this.createUserdata.removeGuard(username, consumer, runSynchronously);
    }

    /**
     * Fills the four-element array read by the check subcommand, from whichever store is active.
     */
    private boolean getIPGuard(String username, Consumer<String[]> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.getIPGuard(username, consumer, runSynchronously);
        else return this.createUserdata.getIPGuard(username, consumer, runSynchronously);
    }

    /**
     * Produces the formatted list strings, from SQL while connected and from userdata otherwise.
     */
    private boolean getFormatIPGuard(Consumer<String> consumer, boolean runSynchronously) {
        if (!this.sqlDatabase.checkDisconnect()) return this.sqlDatabase.getFormatIPGuard(consumer, runSynchronously);
        else return this.createUserdata.getFormatIPGuard(consumer, runSynchronously);
    }
}
