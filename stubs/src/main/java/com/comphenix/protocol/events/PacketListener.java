// Stand-in: ProtocolLib's PacketListener (receiving side).
package com.comphenix.protocol.events;

public interface PacketListener {
    void onPacketReceiving(PacketEvent event);
}
