// Stand-in: AuthMe's LoginEvent (a player logged in).
package fr.xephi.authme.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class LoginEvent extends PlayerEvent {
    public LoginEvent(Player player) { super(player); }
}
