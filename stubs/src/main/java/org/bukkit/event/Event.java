// Stand-in: Bukkit's Event base class.
package org.bukkit.event;

public abstract class Event {
}
