// Stand-in: Bukkit's AsyncPlayerPreLoginEvent, with Paper's Component disallow.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    /**
     * Only two of Bukkit's five results.
     */
    public enum Result { ALLOWED, KICK_OTHER }

    private final String name;
    private final InetAddress ipAddress;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * The UUID argument is dropped; Bukkit keeps it for getUniqueId.
     */
    public AsyncPlayerPreLoginEvent(String name, InetAddress ipAddress, UUID uniqueId) {
        this.name = name;
        this.ipAddress = ipAddress;
    }

    public String getName() { return name; }
    public InetAddress getAddress() { return ipAddress; }
    public Result getLoginResult() { return result; }
    public String getKickMessage() { return message; }
    public void disallow(Result result, Component message) { disallow(result, LegacyComponentSerializer.legacySection().serialize(message)); }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }
}
