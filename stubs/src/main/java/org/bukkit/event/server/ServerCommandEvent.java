// Stand-in: Bukkit's ServerCommandEvent (a console command, without "/").
package org.bukkit.event.server;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class ServerCommandEvent extends Event {
    private final CommandSender sender;
    /**
     * Final, as Bukkit's setCommand is missing.
     */
    private final String command;
    private boolean cancel;

    public ServerCommandEvent(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    public CommandSender getSender() { return sender; }
    public String getCommand() { return command; }
    public boolean isCancelled() { return cancel; }
    public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
