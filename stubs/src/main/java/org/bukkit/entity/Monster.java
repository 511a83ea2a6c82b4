// Stand-in for the Bukkit API: a hostile mob.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Monster extends Mob {
    public Monster(World world, EntityType type, UUID uuid, int id, Location location) {
        super(world, type, uuid, id, location);
    }
}
