// Stand-in for the Bukkit API and server: a living entity with health, attributes, a leash and
// potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private Entity leashHolder;

    public LivingEntity(World world, EntityType type, UUID uuid, int id, Location location, double maxHealth, double speed) {
        super(world, type, uuid, id, location);
        attributes.put(Attribute.MAX_HEALTH, new AttributeInstance(Attribute.MAX_HEALTH, maxHealth));
        attributes.put(Attribute.MOVEMENT_SPEED, new AttributeInstance(Attribute.MOVEMENT_SPEED, speed));
        health = maxHealth;
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }
    public double getMaxHealth() { return attributes.get(Attribute.MAX_HEALTH).getValue(); }

    /** Refuses a value below 0 or above the max health, as a server does. */
    public void setHealth(double value) {
        if (value < 0 || value > getMaxHealth())
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + value);
        health = value;
    }

    /** Takes the damage; a mob whose health reaches 0 dies. */
    public void damage(double amount) {
        // Subtracts the raw amount, firing no EntityDamageEvent and ignoring armour, unlike
        // Bukkit; a player stops at 0 health instead of dying.
        health = Math.max(0, health - amount);
        if (health == 0 && !(this instanceof Player)) {
            getWorld().getServer().print("[world] #" + getEntityId() + " " + getType() + " died");
            remove();
        }
    }

    public boolean isLeashed() { return leashHolder != null; }

    public Entity getLeashHolder() {
        if (leashHolder == null) throw new IllegalStateException("Entity not leashed");
        return leashHolder;
    }

    /**
     * Accepts any entity, where Bukkit returns false for one that cannot be leashed, such as a
     * player.
     */
    public boolean setLeashHolder(Entity holder) {
        leashHolder = holder;
        return true;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /** One tick of the effects' durations. */
    public void tickEffects() {
        for (PotionEffect e : new ArrayList<>(effects.values())) {
            PotionEffect next = e.tick();
            if (next == null) effects.remove(e.getType());
            else effects.put(e.getType(), next);
        }
    }
}
