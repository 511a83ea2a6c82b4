/*
 * Keeps each player's daily tame points and celestial points, daily summon day, Divine Tamer
 * status and configured pet lists, and writes them all to divinelead.yml in the plugin data
 * folder. The constructor loads the file into the in-memory maps once. After that, every mutating
 * method changes a map and then calls save(), which rewrites every entry. Point reads and spends
 * first run the per-player daily reset, so each player's first call on a new calendar day refills
 * both pools.
 */
package com.quarazo.plugin;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;

/**
 * Manages divine lead tame points (daily 10k reset) and the Divine Tamer achievement.
 */
public class DivineLeadManager {

    /**
     * The owning plugin supplies the data folder that holds the YAML file.
     */
    private final QuaraZo plugin;
    private File dataFile;
    /**
     * A YAML view of dataFile that save() writes into. It is kept for the whole life of the
     * manager.
     */
    private FileConfiguration data;

    /**
     * A player with no entry is treated as holding the full starting amount, so an absent key and
     * a fresh reset read the same.
     */
    private final Map<UUID, Integer> tamePoints     = new HashMap<>();
    private final Map<UUID, Integer> celestialPoints = new HashMap<>();  // daily 25k reset
    /**
     * Holds the epoch day (days since 1970-01-01 in the system time zone) of each player's last
     * point reset.
     */
    private final Map<UUID, Long>    lastReset = new HashMap<>();
    /**
     * Holds the epoch day on which each player last used the daily summon.
     */
    private final Map<UUID, Long>    lastSummon         = new HashMap<>();
    /**
     * Maps a player to the mobs they have configured, capped at MAX_CONFIGURED_PETS by
     * addConfiguredPet.
     */
    private final Map<UUID, Set<UUID>> configuredPets   = new HashMap<>();
    /**
     * Maps a player to their celestial pets, kept apart from configuredPets and with no cap.
     */
    private final Map<UUID, Set<UUID>> celestialConfiguredPets = new HashMap<>();
    private final Set<UUID>          divineTamers       = new HashSet<>();

    public static final int  STARTING_POINTS          = 10000;
    public static final int  CELESTIAL_STARTING_POINTS = 25000;
    public static final int  MAX_CONFIGURED_PETS       = 5;
    public static final double MAX_PET_HEALTH          = 100.0;
    public static final double MAX_CELESTIAL_PET_HEALTH = 1000.0;

    public DivineLeadManager(QuaraZo plugin) {
        this.plugin = plugin;
        dataFile = new File(plugin.getDataFolder(), "divinelead.yml");
        if (!dataFile.exists()) try { dataFile.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        // Loading must come after the file exists, and load() must run before any getter or the
        // in-memory maps start empty.
        data = YamlConfiguration.loadConfiguration(dataFile);
        load();
    }

    // ── Points ──────────────────────────────────────────────────────────────

    public int getPoints(UUID uuid) {
        // The reset runs first so a stale balance from an earlier day is never returned.
        checkDailyReset(uuid);
        return tamePoints.getOrDefault(uuid, STARTING_POINTS);
    }

    public boolean spendPoints(UUID uuid, int amount) {
        checkDailyReset(uuid);
        int current = tamePoints.getOrDefault(uuid, STARTING_POINTS);
        // The spend is all or nothing: with 10000 points a spend of 300 stores 9700, while a spend
        // of 10001 returns false and changes nothing.
        if (current < amount) return false;
        tamePoints.put(uuid, current - amount);
        save(); return true;
    }

    public int getCelestialPoints(UUID uuid) {
        checkDailyReset(uuid);
        return celestialPoints.getOrDefault(uuid, CELESTIAL_STARTING_POINTS);
    }

    public boolean spendCelestialPoints(UUID uuid, int amount) {
        checkDailyReset(uuid);
        int current = celestialPoints.getOrDefault(uuid, CELESTIAL_STARTING_POINTS);
        if (current < amount) return false;
        celestialPoints.put(uuid, current - amount);
        save(); return true;
    }

    /**
     * Refills both pools together when the stored day is older than today, so the tame and
     * celestial points always reset on the same day.
     */
    private void checkDailyReset(UUID uuid) {
        long today = LocalDate.now().toEpochDay();
        long last  = lastReset.getOrDefault(uuid, -1L);
        // A player never seen has a default of -1, so their first call always resets. If the clock
        // moves backwards, today can be smaller than last and no reset happens.
        if (today > last) {
            tamePoints.put(uuid, STARTING_POINTS);
            celestialPoints.put(uuid, CELESTIAL_STARTING_POINTS);
            lastReset.put(uuid, today);
            save();
        }
    }

    // ── Daily Summon ────────────────────────────────────────────────────────

    public boolean canUseDailySummon(UUID uuid) {
        // Only reads the day and does not record use, so callers must call useDailySummon after
        // the summon succeeds.
        long today = LocalDate.now().toEpochDay();
        long last  = lastSummon.getOrDefault(uuid, -1L);
        return today > last;
    }

    public void useDailySummon(UUID uuid) {
        lastSummon.put(uuid, LocalDate.now().toEpochDay());
        save();
    }

    // ── Divine Tamer Achievement ─────────────────────────────────────────────

    public void markDivineTamer(Player player) {
        // Set.add returns true only the first time a player is added, and divineTamers is reloaded
        // from disk, so the broadcast, title and fireworks run once per player across restarts.
        if (divineTamers.add(player.getUniqueId())) {
            save();
            player.setGlowing(true);
            Bukkit.broadcastMessage(
                ChatColor.GOLD + "✦ " +
                ChatColor.YELLOW + player.getName() +
                ChatColor.GOLD + " has crafted the " +
                ChatColor.translateAlternateColorCodes('&', "&6&lDivine Lead") +
                ChatColor.GOLD + " and achieved " +
                ChatColor.LIGHT_PURPLE + "\"Divine Tamer\"" +
                ChatColor.GOLD + " status! ✦"
            );
            // The three numbers are the fade-in, stay and fade-out times in ticks, so the title
            // stays on screen for 5 seconds.
            player.sendTitle(
                ChatColor.GOLD + "✦ DIVINE TAMER ✦",
                ChatColor.YELLOW + "You have mastered QuaraZo!",
                10, 100, 20
            );
            // Firework celebration
            Location loc = player.getLocation();
            // Spawns five rockets, each placed up to 1.5 blocks from the player on each horizontal
            // axis and one block above them.
            for (int i = 0; i < 5; i++) {
                Firework fw = (Firework) player.getWorld().spawnEntity(
                    loc.clone().add((Math.random()-0.5)*3, 1, (Math.random()-0.5)*3),
                    EntityType.FIREWORK_ROCKET);
                FireworkMeta meta = fw.getFireworkMeta();
                meta.addEffect(FireworkEffect.builder()
                    .withColor(Color.YELLOW, Color.ORANGE)
                    .withFade(Color.WHITE)
                    .with(FireworkEffect.Type.STAR)
                    .trail(true).flicker(true).build());
                // Power 1 sets a short flight time before the rocket bursts.
                meta.setPower(1);
                fw.setFireworkMeta(meta);
            }
        }
    }

    public boolean isDivineTamer(UUID uuid) { return divineTamers.contains(uuid); }

    public String getChatPrefix(UUID uuid) {
        // Non-tamers get an empty string, so callers can always add the result in front of a name.
        return isDivineTamer(uuid) ? (ChatColor.GOLD + "[Divine Tamer] " + ChatColor.RESET) : "";
    }

    // ── Configured Pets ──────────────────────────────────────────────────────

    public Set<UUID> getConfiguredPets(UUID playerUUID) {
        // For an unknown player this returns a new empty set that is not stored in the map, so
        // adding to it directly is not persisted.
        return configuredPets.getOrDefault(playerUUID, new HashSet<>());
    }

    public boolean canConfigureMore(UUID playerUUID) {
        return getConfiguredPets(playerUUID).size() < MAX_CONFIGURED_PETS;
    }

    public boolean addConfiguredPet(UUID playerUUID, UUID mobUUID) {
        Set<UUID> set = configuredPets.computeIfAbsent(playerUUID, k -> new HashSet<>());
        // A mob that is already configured counts as success and does not use another slot.
        if (set.contains(mobUUID)) return true;
        // A sixth distinct mob is refused once five are stored.
        if (set.size() >= MAX_CONFIGURED_PETS) return false;
        set.add(mobUUID); save(); return true;
    }

    public void removeConfiguredPet(UUID playerUUID, UUID mobUUID) {
        getConfiguredPets(playerUUID).remove(mobUUID); save();
    }

    // Celestial pets — no cap, separate from divine pets
    public Set<UUID> getCelestialConfiguredPets(UUID playerUUID) {
        // For an unknown player this returns a new empty set that is not stored in the map.
        return celestialConfiguredPets.getOrDefault(playerUUID, new HashSet<>());
    }

    public void addCelestialConfiguredPet(UUID playerUUID, UUID mobUUID) {
        celestialConfiguredPets.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(mobUUID);
        save();
    }

    public void removeCelestialConfiguredPet(UUID playerUUID, UUID mobUUID) {
        getCelestialConfiguredPets(playerUUID).remove(mobUUID);
        save();
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    private void save() {
        // Each entry is written under a "section.<uuid>" path, for example points.<uuid>: 9700.
        // The whole state is rewritten on every call.
        for (Map.Entry<UUID, Integer> e : tamePoints.entrySet())
            data.set("points." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Integer> e : celestialPoints.entrySet())
            data.set("celestialPoints." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Long> e : lastReset.entrySet())
            data.set("lastReset." + e.getKey(), e.getValue());
        for (Map.Entry<UUID, Long> e : lastSummon.entrySet())
            data.set("lastSummon." + e.getKey(), e.getValue());
        // Only the UUID key matters; load() reads the keys and ignores the true value.
        for (UUID uuid : divineTamers)
            data.set("divineTamers." + uuid, true);
        for (Map.Entry<UUID, Set<UUID>> e : configuredPets.entrySet()) {
            List<String> mobs = new ArrayList<>();
            for (UUID m : e.getValue()) mobs.add(m.toString());
            data.set("configuredPets." + e.getKey(), mobs);
        }
        for (Map.Entry<UUID, Set<UUID>> e : celestialConfiguredPets.entrySet()) {
            List<String> mobs = new ArrayList<>();
            for (UUID m : e.getValue()) mobs.add(m.toString());
            data.set("celestialConfiguredPets." + e.getKey(), mobs);
        }
        // A failed write is printed to the log. The in-memory maps still hold the change until the
        // next successful save.
        try { data.save(dataFile); } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each section is read only if it exists, so a new empty file leaves every map empty. A key
     * that is not a valid UUID makes UUID.fromString throw and stops the load.
     */
    private void load() {
        if (data.getConfigurationSection("points") != null)
            for (String k : data.getConfigurationSection("points").getKeys(false))
                tamePoints.put(UUID.fromString(k), data.getInt("points." + k));
        if (data.getConfigurationSection("celestialPoints") != null)
            for (String k : data.getConfigurationSection("celestialPoints").getKeys(false))
                celestialPoints.put(UUID.fromString(k), data.getInt("celestialPoints." + k));
        if (data.getConfigurationSection("lastReset") != null)
            for (String k : data.getConfigurationSection("lastReset").getKeys(false))
                lastReset.put(UUID.fromString(k), data.getLong("lastReset." + k));
        if (data.getConfigurationSection("lastSummon") != null)
            for (String k : data.getConfigurationSection("lastSummon").getKeys(false))
                lastSummon.put(UUID.fromString(k), data.getLong("lastSummon." + k));
        if (data.getConfigurationSection("divineTamers") != null)
            for (String k : data.getConfigurationSection("divineTamers").getKeys(false))
                divineTamers.add(UUID.fromString(k));
        if (data.getConfigurationSection("configuredPets") != null)
            for (String k : data.getConfigurationSection("configuredPets").getKeys(false)) {
                Set<UUID> mobs = new HashSet<>();
                // Pet lists are stored as string lists and parsed back into UUID sets.
                for (String m : data.getStringList("configuredPets." + k)) mobs.add(UUID.fromString(m));
                configuredPets.put(UUID.fromString(k), mobs);
            }
        if (data.getConfigurationSection("celestialConfiguredPets") != null)
            for (String k : data.getConfigurationSection("celestialConfiguredPets").getKeys(false)) {
                Set<UUID> mobs = new HashSet<>();
                for (String m : data.getStringList("celestialConfiguredPets." + k)) mobs.add(UUID.fromString(m));
                celestialConfiguredPets.put(UUID.fromString(k), mobs);
            }
    }
}
