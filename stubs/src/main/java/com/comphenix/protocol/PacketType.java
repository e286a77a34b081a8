// Stand-in: ProtocolLib's PacketType (the handshake packet and the protocol states).
package com.comphenix.protocol;

public class PacketType {
    public enum Protocol { LOGIN }

    public static class Handshake {
        public static class Client {
            public static final PacketType SET_PROTOCOL = new PacketType();
        }
    }
}
