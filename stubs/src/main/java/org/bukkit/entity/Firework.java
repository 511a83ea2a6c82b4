// Stand-in for the Bukkit API: a firework rocket entity and its meta.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta = new FireworkMeta();

    public Firework(World world, UUID uuid, int id, Location location) {
        super(world, EntityType.FIREWORK_ROCKET, uuid, id, location);
    }

    public FireworkMeta getFireworkMeta() { return meta.clone(); }
    public void setFireworkMeta(FireworkMeta meta) { this.meta = meta.clone(); }
}
