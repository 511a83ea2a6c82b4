// Stand-in for the Bukkit API: a human, the kind of entity that clicks in inventories.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class HumanEntity extends LivingEntity {
    public HumanEntity(World world, EntityType type, UUID uuid, int id, Location location) {
        super(world, type, uuid, id, location, 20.0, 0.1);
    }
}
