// Stand-in: Paper's PlayerHandshakeEvent (the raw hostname the client sent).
package com.destroystokyo.paper.event.player;

import org.bukkit.event.Event;

public class PlayerHandshakeEvent extends Event {
    private final String originalHandshake;

    public PlayerHandshakeEvent(String originalHandshake, boolean cancelled) { this.originalHandshake = originalHandshake; }
    public String getOriginalHandshake() { return originalHandshake; }
}
