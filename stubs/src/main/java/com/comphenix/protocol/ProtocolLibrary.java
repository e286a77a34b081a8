// Stand-in: ProtocolLib's ProtocolLibrary; the stand-in server is the protocol manager.
package com.comphenix.protocol;

import org.bukkit.Bukkit;

public final class ProtocolLibrary {
    public static ProtocolManager getProtocolManager() {
        return (ProtocolManager) Bukkit.getServer();
    }
}
