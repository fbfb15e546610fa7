/*
 * Stand-in for org.bukkit.event.entity.EntityResurrectEvent of the Paper server API.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntityResurrectEvent extends Event implements Cancellable {
    private final Entity entity;

    public EntityResurrectEvent(Entity entity) {
        this.entity = entity;
    }

    /**
     * Bukkit's getEntity gives a LivingEntity instead.
     */
    public Entity getEntity() {
        return entity;
    }
}
