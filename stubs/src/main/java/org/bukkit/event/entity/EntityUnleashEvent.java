// Stand-in for the Bukkit API: a leash is about to come off an entity.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityUnleashEvent extends CancellableEvent {
    public enum UnleashReason { DISTANCE, HOLDER_GONE }

    private final Entity entity;
    private final UnleashReason reason;

    public EntityUnleashEvent(Entity entity, UnleashReason reason) { this.entity = entity; this.reason = reason; }

    public Entity getEntity() { return entity; }
    public UnleashReason getReason() { return reason; }
}
