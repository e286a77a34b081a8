// Stand-in: ProtocolLib's PacketContainer (protocol and string fields).
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;

public class PacketContainer {
    private final StructureModifier<PacketType.Protocol> protocols = new StructureModifier<>();
    private final StructureModifier<String> strings = new StructureModifier<>();

    /**
     * The type is ignored; ProtocolLib builds a packet of that type.
     */
    public PacketContainer(PacketType type) {}
    public StructureModifier<PacketType.Protocol> getProtocols() { return protocols; }
    public StructureModifier<String> getStrings() { return strings; }
}
