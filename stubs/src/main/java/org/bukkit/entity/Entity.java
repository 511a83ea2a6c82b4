// Stand-in for the Bukkit API and server: an entity of the world with its id, UUID, place,
// motion, passengers, persistent data and metadata.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Entity extends CommandSender {
    private final World world;
    private final EntityType type;
    private final UUID uuid;
    private final int id;
    private Location location;
    private Vector velocity = new Vector();
    private boolean gravity = true;
    private boolean glowing;
    private int fireTicks;
    private String customName;
    private boolean customNameVisible;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private boolean dead;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, List<FixedMetadataValue>> metadata = new HashMap<>();

    public Entity(World world, EntityType type, UUID uuid, int id, Location location) {
        this.world = world; this.type = type; this.uuid = uuid; this.id = id;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public int getEntityId() { return id; }
    public World getWorld() { return world; }

    /** A copy: changing it does not move the entity. */
    public Location getLocation() { return location.clone(); }

    /**
     * Always succeeds here and carries every passenger to the same spot; Spigot's teleport returns
     * false for an entity that has passengers or was removed, and first dismounts an entity that
     * is riding.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        for (Entity p : passengers) p.location = to.clone();
        return true;
    }

    public Vector getVelocity() { return velocity.clone(); }
    public void setVelocity(Vector v) { velocity = v.clone(); }
    public boolean hasGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isGlowing() { return glowing; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public void setCustomNameVisible(boolean flag) { customNameVisible = flag; }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }

    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) return false;
        if (passenger.vehicle != null) passenger.vehicle.removePassenger(passenger);
        passengers.add(passenger);
        passenger.vehicle = this;
        passenger.location = location.clone();
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    public Entity getVehicle() { return vehicle; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    public void setMetadata(String key, FixedMetadataValue value) {
        List<FixedMetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<FixedMetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    public void removeMetadata(String key, JavaPlugin owningPlugin) {
        List<FixedMetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
    }

    /** Takes the entity out of the world; its riders get off. */
    public void remove() {
        dead = true;
        for (Entity p : getPassengers()) removePassenger(p);
        if (vehicle != null) vehicle.removePassenger(this);
        world.removeEntity(this);
    }

    public boolean isDead() { return dead; }

    @Override public void sendMessage(String message) { }
    @Override public boolean isOp() { return false; }
    @Override public String getName() { return customName != null ? customName : type.name(); }
}
