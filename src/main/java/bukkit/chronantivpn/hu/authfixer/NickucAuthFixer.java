/*
 * Defers the anti-VPN join check until nLogin fires its login event, then hands the logged-in
 * player and name to KickMethods.handleCheckAntiVPN.
 */
package bukkit.chronantivpn.hu.authfixer;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import com.nickuc.login.api.events.LoginEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Runs the join check once nLogin reports that the player has logged in.
 */
public class NickucAuthFixer implements Listener {

    private final KickMethods kickMethods;

    public NickucAuthFixer(Main main) {
        // The assignment sits inside the condition so the final field is set once. A missing Main
        // or KickMethods shuts the plugin down and throws, so no listener exists without a
        // KickMethods.
        if (main == null || (this.kickMethods = main.getKickMethods()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("NickucAuthFixer class failed to load!");
        }
    }

    @EventHandler
    public void onLogin(LoginEvent event) {
        kickMethods.handleCheckAntiVPN(event.getPlayer(), event.getPlayer().getName());
    }
}
