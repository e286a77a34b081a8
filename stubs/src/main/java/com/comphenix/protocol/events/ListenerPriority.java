// Stand-in: ProtocolLib's ListenerPriority.
package com.comphenix.protocol.events;

public enum ListenerPriority {
    LOWEST
}
