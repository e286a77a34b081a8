/*
 * Turns a legacy text reason into an Adventure component and refuses the login with KICK_OTHER.
 * One overload handles the main-thread login event and the other the async pre-login event.
 */
package folia.chronantivpn.hu;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Refuses a login with an Adventure component, as Folia expects.
 */
public class FoliaKick {

    public static void foliaKick(PlayerLoginEvent event, String reason) {
        event.disallow(PlayerLoginEvent.Result.KICK_OTHER, component(reason));
    }

    public static void foliaKick(AsyncPlayerPreLoginEvent event, String reason) {
        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, component(reason));
    }

    private static Component component(String reason) {
        // legacySection parses § colour codes, so the reason must already be coloured with §
        // rather than &.
        return LegacyComponentSerializer.legacySection().deserialize(reason);
    }
}
