/*
 * Runs a manual check of one address for the sender. After the argument count, permission and
 * address format checks, it fetches the lookup JSON for the address and evaluates the VPN, proxy
 * and country checks on it. A socket check follows, and only inside that second callback is the
 * combined result reported. The detailed line goes to the console; the sender gets a pass or fail
 * message and a prompt to read the console.
 */
package bukkit.chronantivpn.hu.commands;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.utils.RandomUtils;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import mc.chronantivpn.hu.checker.IPChecker;
import mc.chronantivpn.hu.checker.VPNChecker;
import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.fetcher.JsonFetcher;
import mc.chronantivpn.hu.fetcher.SocketFetcher;
import mc.chronantivpn.hu.utils.ConsoleUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class IPCheckerCommands implements CommandExecutor {

    private final RandomUtils randomUtils;
    private final IPChecker ipChecker;
    private final VPNChecker vpnChecker;
    private final JsonFetcher jsonFetcher;
    private final SocketFetcher socketFetcher;

    public IPCheckerCommands(Main main) {
        if (main == null || (this.randomUtils = main.getRandomUtils()) == null || (this.ipChecker = main.getIPChecker()) == null || (this.vpnChecker = main.getVPNChecker()) == null ||
                (this.jsonFetcher = main.getJsonFetcher()) == null || (this.socketFetcher = main.getSocketFetcher()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("IPCheckerCommands class failed to load!");
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] split) {
        // The address must be the only argument; anything else shows the help.
        if (split.length != 1) {
            this.randomUtils.sendUser(sender, CacheConf.CHECKER_HELP, false);
            return true;
        }
        if (!this.randomUtils.hasPermission(sender, "chronantivpn.checker.check")) {
            this.randomUtils.sendUser(sender, CacheConf.YOU_DO_NOT_HAVE_ACCESS_TO_THIS_COMMAND.replace("%permission%", "chronantivpn.checker.check"), false);
            return true;
        }
        String address = split[0];
        // Only the first flag of isUnresolved stops the command here.
        if (this.ipChecker.isUnresolved(sender, address, false, true)[0]) return true;
        this.randomUtils.sendUser(sender, CacheConf.JSON_DATA_RETRIEVAL_STARTED.replace("%address%", address), false);
        // The socket check starts inside the JSON callback, so it runs only after the lookup
        // answered. A false return means the request was not started, and the sender gets only the
        // error line.
        if (!this.jsonFetcher.getJson(address, 1, this.jsonFetcher.getWebsiteUrl(address), (json) -> {
            String isocode = this.vpnChecker.getIsoCode(json, address);
            boolean status = this.jsonFetcher.checkStatus(json);
            // The same lookup checks as the join check, in its order.
            String mode = null;
            // When the lookup status is not ok, no lookup check counts, and the address can still
            // fail on the socket check alone.
            if (status) {
                // The chain stops at the first hit, so an address flagged as both VPN and proxy
                // reports only VPN. VPN and proxy run only when enabled in the config; the country
                // check runs on each successful lookup.
                if (CacheConf.ANTIVPN_ENABLED && this.vpnChecker.checkUseVPN(json, address)) mode = "VPN";
                else if (CacheConf.ANTIPROXY_ENABLED && this.vpnChecker.checkUsePROXY(json, address)) mode = "PROXY";
                else if (this.vpnChecker.checkCOUNTRY(isocode)) mode = "COUNTRY";
            }
            // Copied to a final local because mode is reassigned above, and the socket lambda may
            // only capture effectively final variables.
            final String lookup = mode;
            this.randomUtils.sendUser(sender, CacheConf.SOCKET_DATA_RETRIEVAL_STARTED.replace("%address%", address), false);
            if (!this.socketFetcher.checkSocket(address, (socket) -> {
                // Worked cases: lookup "PROXY" with socket true gives "PROXY, SOCKET"; null with
                // true gives "SOCKET"; null with false stays null, meaning every check passed.
                String tripped = socket ? (lookup == null ? "SOCKET" : lookup + ", SOCKET") : lookup;
                ConsoleUtils.sendInfo("&8[&3»&8] &fChecker: &b" + address + " &8(&c" + isocode + "&8) &flookup " + (status ? "&aok" : "&cfailed") + "&f, " + (tripped == null ? "&apassed every check" : "&ctripped: " + tripped));
                // Any tripped check selects the unsuccessful message; the address is placed into
                // either text.
                this.randomUtils.sendUser(sender, (tripped == null ? CacheConf.USER_CHECK_SUCCESSFUL : CacheConf.USER_CHECK_UNSUCCESSFUL).replace("%address%", address), false);
                this.randomUtils.sendUser(sender, CacheConf.PLEASE_CHECK_THE_CONSOLE, false);
            }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'checkSocket()' &cmethod incorrectly!", false);
        }, true)) this.randomUtils.sendUser(sender, "&cError! &cCalled the &5'getJson()' &cmethod incorrectly!", false);
        return true;
    }
}
