// Stand-in: ProtocolLib's PacketAdapter.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
    private final ListeningWhitelist receiving;

    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {
        receiving = new ListeningWhitelist(types);
    }

    public void onPacketReceiving(PacketEvent event) {}
    public ListeningWhitelist getReceivingWhitelist() { return receiving; }
}
