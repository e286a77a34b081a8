// Stand-in: Paper's PlayerHandshakeEvent (the raw hostname the client sent).
package com.destroystokyo.paper.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerHandshakeEvent extends Event implements Cancellable {
    private final String originalHandshake;
    private boolean cancelled;

    public PlayerHandshakeEvent(String originalHandshake, boolean cancelled) {
        this.originalHandshake = originalHandshake;
        this.cancelled = cancelled;
    }

    public String getOriginalHandshake() { return originalHandshake; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
