/*
 * Passes every player who joins to the shared KickMethods check, together with their name. If Main
 * is missing, or Main has no KickMethods yet, the plugin is stopped and the constructor throws, so
 * the listener cannot exist without its checker.
 */
package bukkit.chronantivpn.hu.listener;

import bukkit.chronantivpn.hu.Main;
import bukkit.chronantivpn.hu.kick.KickMethods;
import bukkit.chronantivpn.hu.utils.ShutdownUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class AntiVPN implements Listener {

    private final KickMethods kickMethods;

    public AntiVPN(Main main) {
        // The assignment inside the condition is what fills the final field, so it has to run
        // before the null test on its result.
        if (main == null || (this.kickMethods = main.getKickMethods()) == null) {
            ShutdownUtils.shutdown();
            throw new NullPointerException("AntiVPN class failed to load!");
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        kickMethods.handleCheckAntiVPN(event.getPlayer(), event.getPlayer().getName());
    }
}
