// Stand-in: Bukkit's EventHandler annotation.
package org.bukkit.event;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /**
     * Bukkit's ignoreCancelled element is missing here.
     */
    EventPriority priority() default EventPriority.NORMAL;
}
