/*
 * Holds all tamed-mob state in memory maps keyed by UUID and saves ownership, base stats, names
 * and follow flags to tamedmobs.yml. Taming works by feeding: startTaming or the first feed rolls
 * a required count, and each feed adds one until completeTame rolls stats, stores them and applies
 * them to the entity if it is loaded. applyStats writes owner and stats into the entity's
 * persistent data and attributes, and MountListener also calls it with boosted values that never
 * reach the maps. Feeding progress is kept only in memory, so taming in progress is lost on
 * restart.
 */
package com.quarazo.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.persistence.PersistentDataType;

public class TamedMobManager {

    private final QuaraZo plugin;

    /**
     * Owner to mobs, the reverse of ownerMap; completeTame, transferOwnership and untame keep both
     * in step.
     */
    private final Map<UUID, Set<UUID>> tamedMobs = new HashMap<>();
    /**
     * Player to mob to feeds so far; never saved.
     */
    private final Map<UUID, Map<UUID, Integer>> feedProgress = new HashMap<>();
    /**
     * Player to mob to the rolled number of feeds needed; never saved.
     */
    private final Map<UUID, Map<UUID, Integer>> feedRequired = new HashMap<>();
    /**
     * Saved by save(), but setFollowEnabled doesn't call it, so a change lasts only once another
     * save runs.
     */
    private final Map<UUID, Boolean> followEnabled = new HashMap<>();
    private final Map<UUID, UUID> ownerMap = new HashMap<>();
    /**
     * Base stats per mob; the getters fall back to 0.25 speed, 10.0 health and 0 jump.
     */
    private final Map<UUID, Double> mobSpeed = new HashMap<>();
    private final Map<UUID, Double> mobHealth = new HashMap<>();
    private final Map<UUID, Integer> mobJump = new HashMap<>();
    private final Map<UUID, String> mobNames = new HashMap<>();

    private File dataFile;
    private FileConfiguration data;

    /**
     * Keys that applyStats writes onto the entity; jump has no key and lives only in the map and
     * file.
     */
    public static final NamespacedKey TAMED_KEY =
            new NamespacedKey("quarazo", "tamed_owner");
    public static final NamespacedKey SPEED_KEY =
            new NamespacedKey("quarazo", "mob_speed");
    public static final NamespacedKey HEALTH_KEY =
            new NamespacedKey("quarazo", "mob_health");

    public TamedMobManager(QuaraZo plugin) {
        this.plugin = plugin;
        dataFile = new File(plugin.getDataFolder(), "tamedmobs.yml");

        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); }
            catch (Exception e) { e.printStackTrace(); }
        }

        // If the file couldn't be created, the error is only printed and an empty configuration is
        // loaded.
        data = YamlConfiguration.loadConfiguration(dataFile);
        // Fills the maps before any other method uses them.
        load();
    }

    public void startTaming(UUID playerUUID, UUID mobUUID, EntityType type) {
        // A new roll per call, so restarting taming resets progress to 0 with a fresh requirement.
        int required = MobData.randomTameAmount(type);
        feedProgress.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(mobUUID, 0);
        feedRequired.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(mobUUID, required);
    }

    public boolean isBeingTamed(UUID playerUUID, UUID mobUUID) {
        return feedProgress.containsKey(playerUUID) &&
               feedProgress.get(playerUUID).containsKey(mobUUID);
    }

    public int getFeedProgress(UUID playerUUID, UUID mobUUID) {
        // A throwaway map avoids inserting entries when nothing is tracked; a missing entry gives
        // 0.
        return feedProgress.getOrDefault(playerUUID, new HashMap<>()).getOrDefault(mobUUID, 0);
    }

    public int getFeedRequired(UUID playerUUID, UUID mobUUID) {
        return feedRequired.getOrDefault(playerUUID, new HashMap<>()).getOrDefault(mobUUID, 0);
    }

    public boolean feed(UUID playerUUID, UUID mobUUID, EntityType type) {
        Map<UUID, Integer> progress =
                feedProgress.computeIfAbsent(playerUUID, k -> new HashMap<>());
        Map<UUID, Integer> required =
                feedRequired.computeIfAbsent(playerUUID, k -> new HashMap<>());

        // The first feed starts taming on its own; startTaming fills the same map, so required has
        // the key after this.
        if (!required.containsKey(mobUUID)) startTaming(playerUUID, mobUUID, type);

        // Example: with 3 required, the first two feeds return false and the third reaches 3 and
        // completes.
        int current = progress.getOrDefault(mobUUID, 0) + 1;
        int needed = required.getOrDefault(mobUUID, MobData.randomTameAmount(type));

        progress.put(mobUUID, current);

        if (current >= needed) {
            // Counters are cleared before completing, so isBeingTamed is false afterwards.
            progress.remove(mobUUID);
            required.remove(mobUUID);
            completeTame(playerUUID, mobUUID, type);
            return true;
        }
        return false;
    }

    /**
     * Stores stats that are already known; unlike completeTame it doesn't touch the entity.
     */
    public void completeTameDirectly(UUID playerUUID, UUID mobUUID, double speed, double health, int jump) {
        tamedMobs.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(mobUUID);
        ownerMap.put(mobUUID, playerUUID);
        mobSpeed.put(mobUUID, speed);
        mobHealth.put(mobUUID, health);
        mobJump.put(mobUUID, jump);
        save();
    }

    private void completeTame(UUID playerUUID, UUID mobUUID, EntityType type) {
        tamedMobs.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(mobUUID);
        ownerMap.put(mobUUID, playerUUID);

        double speed = MobData.rollSpeed(type);
        // The health roll is doubled before storing, so a roll of 10 becomes a max health of 20.
        double health = MobData.rollHealth(type) * 2.0;
        int jump = MobData.rollJump(type);

        mobSpeed.put(mobUUID, speed);
        mobHealth.put(mobUUID, health);
        mobJump.put(mobUUID, jump);

        // If the mob is not loaded, the stats are only stored and reach the entity the next time
        // it is mounted.
        Entity entity = Bukkit.getEntity(mobUUID);
        if (entity instanceof LivingEntity le) applyStats(le, playerUUID, speed, health);

        save();
    }

    public void applyStats(LivingEntity mob, UUID ownerUUID, double speed, double health) {
        // The owner is stored as a string in the entity's own data, so the tag stays with the
        // entity.
        mob.getPersistentDataContainer().set(TAMED_KEY, PersistentDataType.STRING, ownerUUID.toString());
        mob.getPersistentDataContainer().set(SPEED_KEY, PersistentDataType.DOUBLE, speed);
        mob.getPersistentDataContainer().set(HEALTH_KEY, PersistentDataType.DOUBLE, health);

        AttributeInstance speedAttr = mob.getAttribute(Attribute.MOVEMENT_SPEED);
        if (speedAttr != null) speedAttr.setBaseValue(speed);

        AttributeInstance healthAttr = mob.getAttribute(Attribute.MAX_HEALTH);
        if (healthAttr != null) {
            healthAttr.setBaseValue(health);
            // Current health is only lowered, never raised: at 18 health, a new max of 23 keeps 18
            // and a new max of 15 gives 15.
            mob.setHealth(Math.min(mob.getHealth(), health));
        }

        // Clears any target so the mob stops chasing what it was after.
        if (mob instanceof Mob m) m.setTarget(null);
    }

    /**
     * A mob counts as tamed only while it has an owner entry.
     */
    public boolean isTamed(UUID mobUUID) { return ownerMap.containsKey(mobUUID); }

    public UUID getOwner(UUID mobUUID) { return ownerMap.get(mobUUID); }

    /**
     * Returns the stored set itself when present, so changes to it change state; otherwise a fresh
     * set that is not kept.
     */
    public Set<UUID> getTamedMobs(UUID playerUUID) {
        return tamedMobs.getOrDefault(playerUUID, new HashSet<>());
    }

    public double getMobSpeed(UUID mobUUID) { return mobSpeed.getOrDefault(mobUUID, 0.25); }

    public double getMobHealth(UUID mobUUID) { return mobHealth.getOrDefault(mobUUID, 10.0); }

    public int getMobJump(UUID mobUUID) { return mobJump.getOrDefault(mobUUID, 0); }

    public void setMobJump(UUID mobUUID, int jump) {
        mobJump.put(mobUUID, jump);
        save();
    }

    /**
     * Base stats set from the pet menus; the caller saves.
     */
    public void setMobSpeed(UUID mobUUID, double speed) { mobSpeed.put(mobUUID, speed); }

    /**
     * Like setMobSpeed, this doesn't save; the caller must.
     */
    public void setMobHealth(UUID mobUUID, double health) { mobHealth.put(mobUUID, health); }

    public String getMobName(UUID mobUUID) { return mobNames.get(mobUUID); }

    public void setMobName(UUID mobUUID, String name) {
        mobNames.put(mobUUID, name);
        save();
    }

    public String getDisplayName(UUID mobUUID, EntityType type) {
        String custom = mobNames.get(mobUUID);
        // An empty name counts as none; the fallback is the enum name such as HORSE, or Unknown
        // when type is null.
        if (custom != null && !custom.isEmpty()) return custom;
        return type != null ? type.name() : "Unknown";
    }

    public boolean transferOwnership(UUID mobUUID, UUID newOwner) {
        UUID oldOwner = ownerMap.get(mobUUID);
        if (oldOwner == null) return false;

        // The old owner keeps a possibly empty set, which save writes as an empty list.
        tamedMobs.getOrDefault(oldOwner, new HashSet<>()).remove(mobUUID);
        tamedMobs.computeIfAbsent(newOwner, k -> new HashSet<>()).add(mobUUID);
        ownerMap.put(mobUUID, newOwner);
        save();
        return true;
    }

    public boolean isFollowEnabled(UUID playerUUID) {
        return followEnabled.getOrDefault(playerUUID, false);
    }

    public void setFollowEnabled(UUID playerUUID, boolean enabled) {
        followEnabled.put(playerUUID, enabled);
    }

    public void untame(UUID mobUUID) {
        // Removing the owner first makes isTamed false right away.
        UUID owner = ownerMap.remove(mobUUID);
        if (owner != null) tamedMobs.getOrDefault(owner, new HashSet<>()).remove(mobUUID);

        mobSpeed.remove(mobUUID);
        mobHealth.remove(mobUUID);
        mobJump.remove(mobUUID);
        mobNames.remove(mobUUID);

        Entity e = Bukkit.getEntity(mobUUID);
        // Entity data is cleared only if the mob is loaded.
        if (e instanceof LivingEntity le) {
            le.getPersistentDataContainer().remove(TAMED_KEY);
            le.getPersistentDataContainer().remove(SPEED_KEY);
            le.getPersistentDataContainer().remove(HEALTH_KEY);
        }
        // Removes the mob's stats section; save then rewrites the owner's list without it.
        data.set("stats." + mobUUID, null);
        save();
    }

    /**
     * Rewrites stats for every tamed mob and every owner's list on each call.
     */
    public void save() {
        for (Map.Entry<UUID, Set<UUID>> entry : tamedMobs.entrySet()) {
            String pUUID = entry.getKey().toString();
            List<String> mobs = new ArrayList<>();
            for (UUID mobUUID : entry.getValue()) {
                mobs.add(mobUUID.toString());
                // These defaults match the getters, so a mob with no stored stat is saved as what
                // it reads as.
                data.set("stats." + mobUUID + ".speed", mobSpeed.getOrDefault(mobUUID, 0.25));
                data.set("stats." + mobUUID + ".health", mobHealth.getOrDefault(mobUUID, 10.0));
                data.set("stats." + mobUUID + ".jump", mobJump.getOrDefault(mobUUID, 0));
                data.set("stats." + mobUUID + ".owner", pUUID);
                // A name is written only when one is set.
                if (mobNames.containsKey(mobUUID))
                    data.set("stats." + mobUUID + ".name", mobNames.get(mobUUID));
            }
            data.set("tamed." + pUUID, mobs);
        }

        for (Map.Entry<UUID, Boolean> e : followEnabled.entrySet())
            data.set("follow." + e.getKey(), e.getValue());

        // Writes synchronously; a failure is only printed.
        try { data.save(dataFile); } catch (Exception e) { e.printStackTrace(); }
    }

    private void load() {
        // With no tamed section it returns early, so follow flags are not loaded either.
        if (data.getConfigurationSection("tamed") == null) return;

        for (String pUUID : data.getConfigurationSection("tamed").getKeys(false)) {
            // A malformed UUID key throws here, which aborts loading and the constructor.
            UUID playerUUID = UUID.fromString(pUUID);
            Set<UUID> mobs = new HashSet<>();

            for (String mobStr : data.getStringList("tamed." + pUUID)) {
                UUID mobUUID = UUID.fromString(mobStr);
                mobs.add(mobUUID);
                // Ownership is rebuilt from the per-player lists; the saved stats owner field is
                // not read back.
                ownerMap.put(mobUUID, playerUUID);
                mobSpeed.put(mobUUID, data.getDouble("stats." + mobStr + ".speed", 0.25));
                mobHealth.put(mobUUID, data.getDouble("stats." + mobStr + ".health", 10.0));
                mobJump.put(mobUUID, data.getInt("stats." + mobStr + ".jump", 0));
                if (data.contains("stats." + mobStr + ".name"))
                    mobNames.put(mobUUID, data.getString("stats." + mobStr + ".name"));
            }

            // Replaces whatever set this player had.
            tamedMobs.put(playerUUID, mobs);
        }

        if (data.getConfigurationSection("follow") != null)
            for (String pUUID : data.getConfigurationSection("follow").getKeys(false))
                followEnabled.put(UUID.fromString(pUUID), data.getBoolean("follow." + pUUID));
    }
}
