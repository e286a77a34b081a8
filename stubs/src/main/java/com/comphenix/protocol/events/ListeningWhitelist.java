// Stand-in: ProtocolLib's ListeningWhitelist (the packet types a listener wants).
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import java.util.Arrays;
import java.util.Collection;

public class ListeningWhitelist {
    private final Collection<PacketType> types;

    ListeningWhitelist(PacketType... types) { this.types = Arrays.asList(types); }
    public Collection<PacketType> getTypes() { return types; }
}
