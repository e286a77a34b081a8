// Stand-in: ProtocolLib's PacketAdapter.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {
    /**
     * The arguments are ignored; ProtocolLib stores the plugin, priority and types.
     */
    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, PacketType... types) {}

    public void onPacketReceiving(PacketEvent event) {}
}
