// Stand-in: Paper's PlayerHandshakeEvent (the raw hostname the client sent, and the client's address).
package com.destroystokyo.paper.event.player;

import org.bukkit.event.Event;

public class PlayerHandshakeEvent extends Event {
    private final String originalHandshake;
    private final String originalSocketAddressHostname;

    /**
     * cancelled is dropped and the event is not cancellable, unlike Paper.
     */
    public PlayerHandshakeEvent(String originalHandshake, String originalSocketAddressHostname, boolean cancelled) {
        this.originalHandshake = originalHandshake;
        this.originalSocketAddressHostname = originalSocketAddressHostname;
    }

    public String getOriginalHandshake() { return originalHandshake; }
    public String getOriginalSocketAddressHostname() { return originalSocketAddressHostname; }
}
