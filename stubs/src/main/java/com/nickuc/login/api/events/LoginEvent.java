// Stand-in: nLogin's LoginEvent (a player logged in).
package com.nickuc.login.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public class LoginEvent extends PlayerEvent {
    public LoginEvent(Player player) { super(player); }
}
