// Stand-in: Bukkit's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

public interface Player extends HumanEntity {
    UUID getUniqueId();
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    boolean isOnline();
}
