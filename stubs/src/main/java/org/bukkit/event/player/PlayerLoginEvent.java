// Stand-in: Bukkit's PlayerLoginEvent (hostname is "host:port"), with Paper's Component disallow.
package org.bukkit.event.player;

import java.net.InetAddress;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
    /**
     * Only two of Bukkit's five results.
     */
    public enum Result { ALLOWED, KICK_OTHER }

    private final String hostname;
    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private String message = "";

    public PlayerLoginEvent(Player player, String hostname, InetAddress address) {
        super(player);
        this.hostname = hostname;
        this.address = address;
    }

    public String getHostname() { return hostname; }
    public InetAddress getAddress() { return address; }
    public Result getResult() { return result; }
    public String getKickMessage() { return message; }
    public void disallow(Result result, Component message) { disallow(result, LegacyComponentSerializer.legacySection().serialize(message)); }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
