// Stand-in: Bukkit's Player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
    UUID getUniqueId();
    InetSocketAddress getAddress();
    void kickPlayer(String message);
    boolean isOnline();
}
