// Stand-in: nLogin's LoginEvent (a player logged in).
package com.nickuc.login.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class LoginEvent extends Event {
    private final Player player;

    public LoginEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}
