// Stand-in for the Bukkit API: a mob that can target another living entity.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(World world, EntityType type, UUID uuid, int id, Location location) {
        super(world, type, uuid, id, location, 20.0, 0.25);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}
