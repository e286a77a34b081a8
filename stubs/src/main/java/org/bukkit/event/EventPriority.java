// Stand-in: Bukkit's EventPriority (called in this order).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, NORMAL
}
