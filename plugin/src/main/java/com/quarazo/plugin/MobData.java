/*
 * Holds fixed per-entity-type tables for taming and riding mobs and turns them into randomized
 * values. A static initializer fills the taming, stat and jump tables once when the class loads,
 * and after that the static methods only read them, so no setup call is needed. Lookups give null,
 * 0, false or built-in defaults for types without an entry. The roll methods share one Random:
 * speed and health are drawn uniformly within a range, while jump tiers and taming amounts are
 * inclusive integers. Flight support and protector status are fixed type sets checked by
 * membership.
 */
package com.quarazo.plugin;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class MobData {
    // ---------------------------------------------------------------
    // Records for typed tables
    // ---------------------------------------------------------------
    public record TamingRequirement(Material item, int minAmount, int maxAmount) {}

    /**
     * Ranges read by rollSpeed and rollHealth; the min can be returned but the max is only
     * approached, because nextDouble stays below 1.
     */
    public record MountStats(double minSpeed, double maxSpeed,
                             double minHealth, double maxHealth) {}

    /**
     * Both maps are filled only in the static block below, and are only read after
     * that.
     */
    private static final Map<EntityType, TamingRequirement> TAMING_MAP = new HashMap<>();
    /**
     * Has a range for every type in TAMING_MAP and no others, so a tameable type never falls back
     * to the roll defaults.
     */
    private static final Map<EntityType, MountStats> STATS_MAP = new HashMap<>();
    /**
     * One unseeded generator shared by every roll method, so results differ from run to run and
     * cannot be reproduced.
     */
    private static final Random RANDOM = new Random();

    // ---------------------------------------------------------------
    // Jump ranges (min/max jump tier); unlisted types use the default.
    // ---------------------------------------------------------------
    private static final Map<EntityType, int[]> JUMP_RANGE = new HashMap<>();
    /**
     * Both bounds are inclusive, so a type without a JUMP_RANGE entry rolls tier 0 or 1 with equal
     * odds and getMaxJump reports 1 for it.
     */
    private static final int[] DEFAULT_JUMP_RANGE = {0, 1};

    // ---------------------------------------------------------------
    // Flight-capable mounts
    // ---------------------------------------------------------------
    private static final Set<EntityType> FLYING_MOUNTS = EnumSet.of(
        EntityType.BEE, EntityType.GHAST, EntityType.HAPPY_GHAST, EntityType.BAT
    );

    static {
        // ----- TAMING MAP -----
        // Animals
        TAMING_MAP.put(EntityType.COW,       new TamingRequirement(Material.WHEAT, 20, 30));
        // randomTameAmount treats the amount bounds in each row as inclusive, so this row asks for
        // 15 to 25 seeds, eleven possible values.
        TAMING_MAP.put(EntityType.CHICKEN,   new TamingRequirement(Material.WHEAT_SEEDS, 15, 25));
        TAMING_MAP.put(EntityType.PIG,       new TamingRequirement(Material.CARROT, 10, 20));
        TAMING_MAP.put(EntityType.SHEEP,     new TamingRequirement(Material.WHEAT, 15, 25));
        TAMING_MAP.put(EntityType.RABBIT,    new TamingRequirement(Material.DANDELION, 10, 20));
        TAMING_MAP.put(EntityType.FOX,       new TamingRequirement(Material.SWEET_BERRIES, 20, 30));
        TAMING_MAP.put(EntityType.BEE,       new TamingRequirement(Material.FLOWER_POT, 5, 15));
        TAMING_MAP.put(EntityType.FROG,      new TamingRequirement(Material.SLIME_BALL, 10, 20));
        TAMING_MAP.put(EntityType.AXOLOTL,   new TamingRequirement(Material.TROPICAL_FISH, 15, 25));
        TAMING_MAP.put(EntityType.TURTLE,    new TamingRequirement(Material.SEAGRASS, 20, 30));
        TAMING_MAP.put(EntityType.CAMEL,     new TamingRequirement(Material.CACTUS, 10, 20));
        TAMING_MAP.put(EntityType.SNIFFER,   new TamingRequirement(Material.TORCHFLOWER_SEEDS, 10, 20));
        TAMING_MAP.put(EntityType.DONKEY,    new TamingRequirement(Material.GOLDEN_APPLE, 5, 10));
        TAMING_MAP.put(EntityType.MULE,      new TamingRequirement(Material.GOLDEN_APPLE, 5, 10));
        TAMING_MAP.put(EntityType.HORSE,     new TamingRequirement(Material.GOLDEN_CARROT, 5, 10));
        TAMING_MAP.put(EntityType.MOOSHROOM, new TamingRequirement(Material.WHEAT, 20, 30));
        TAMING_MAP.put(EntityType.GOAT,      new TamingRequirement(Material.WHEAT, 15, 25));
        TAMING_MAP.put(EntityType.STRIDER,   new TamingRequirement(Material.WARPED_FUNGUS, 10, 20));
        TAMING_MAP.put(EntityType.HOGLIN,    new TamingRequirement(Material.CRIMSON_FUNGUS, 15, 25));
        TAMING_MAP.put(EntityType.ARMADILLO, new TamingRequirement(Material.SPIDER_EYE, 10, 20));
        TAMING_MAP.put(EntityType.BAT,       new TamingRequirement(Material.GLOW_BERRIES, 10, 15));
        TAMING_MAP.put(EntityType.HAPPY_GHAST, new TamingRequirement(Material.GHAST_TEAR, 15, 25));

        // Neutral mobs
        TAMING_MAP.put(EntityType.PANDA,         new TamingRequirement(Material.BAMBOO, 20, 30));
        TAMING_MAP.put(EntityType.LLAMA,         new TamingRequirement(Material.HAY_BLOCK, 15, 25));
        TAMING_MAP.put(EntityType.TRADER_LLAMA,  new TamingRequirement(Material.HAY_BLOCK, 15, 25));
        TAMING_MAP.put(EntityType.POLAR_BEAR,    new TamingRequirement(Material.COD, 20, 30));
        TAMING_MAP.put(EntityType.WOLF,          new TamingRequirement(Material.BONE, 5, 15));
        TAMING_MAP.put(EntityType.DOLPHIN,       new TamingRequirement(Material.COD, 15, 25));

        // Golems + villagers
        TAMING_MAP.put(EntityType.IRON_GOLEM,        new TamingRequirement(Material.IRON_INGOT, 30, 40));
        TAMING_MAP.put(EntityType.SNOW_GOLEM,        new TamingRequirement(Material.SNOWBALL, 5, 10));
        TAMING_MAP.put(EntityType.VILLAGER,          new TamingRequirement(Material.EMERALD, 20, 30));
        TAMING_MAP.put(EntityType.WANDERING_TRADER,  new TamingRequirement(Material.EMERALD, 20, 30));

        // Nether/Hostile
        TAMING_MAP.put(EntityType.PIGLIN,      new TamingRequirement(Material.GOLD_INGOT, 20, 30));
        TAMING_MAP.put(EntityType.ZOMBIE,      new TamingRequirement(Material.ROTTEN_FLESH, 15, 25));
        TAMING_MAP.put(EntityType.SPIDER,      new TamingRequirement(Material.STRING, 10, 20));
        TAMING_MAP.put(EntityType.CAVE_SPIDER, new TamingRequirement(Material.STRING, 10, 20));
        TAMING_MAP.put(EntityType.SLIME,       new TamingRequirement(Material.SLIME_BALL, 10, 20));
        TAMING_MAP.put(EntityType.MAGMA_CUBE,  new TamingRequirement(Material.MAGMA_CREAM, 10, 20));
        TAMING_MAP.put(EntityType.SKELETON,    new TamingRequirement(Material.BONE, 15, 25));
        TAMING_MAP.put(EntityType.CREEPER,     new TamingRequirement(Material.GUNPOWDER, 20, 30));
        TAMING_MAP.put(EntityType.ENDERMAN,    new TamingRequirement(Material.ENDER_PEARL, 15, 25));
        TAMING_MAP.put(EntityType.BLAZE,       new TamingRequirement(Material.BLAZE_ROD, 15, 25));
        TAMING_MAP.put(EntityType.GHAST,       new TamingRequirement(Material.GHAST_TEAR, 10, 20));
        TAMING_MAP.put(EntityType.PHANTOM,     new TamingRequirement(Material.PHANTOM_MEMBRANE, 10, 20));

        // Bosses
        TAMING_MAP.put(EntityType.WARDEN,        new TamingRequirement(Material.ECHO_SHARD, 30, 40));
        TAMING_MAP.put(EntityType.WITHER,        new TamingRequirement(Material.NETHER_STAR, 5, 10));
        // A 1 to 1 range leaves nothing to roll: nextInt(1) returns 0, so exactly one dragon egg
        // is always required.
        TAMING_MAP.put(EntityType.ENDER_DRAGON,  new TamingRequirement(Material.DRAGON_EGG, 1, 1));
        TAMING_MAP.put(EntityType.ELDER_GUARDIAN,new TamingRequirement(Material.SPONGE, 10, 20));
        TAMING_MAP.put(EntityType.GUARDIAN,      new TamingRequirement(Material.PRISMARINE_SHARD, 15, 25));

        // Raiders
        TAMING_MAP.put(EntityType.WITCH,     new TamingRequirement(Material.GLASS_BOTTLE, 20, 30));
        TAMING_MAP.put(EntityType.VINDICATOR,new TamingRequirement(Material.EMERALD, 25, 35));
        TAMING_MAP.put(EntityType.RAVAGER,   new TamingRequirement(Material.HAY_BLOCK, 30, 40));

        // Others
        TAMING_MAP.put(EntityType.SHULKER,      new TamingRequirement(Material.SHULKER_SHELL, 10, 20));
        // HOGLIN is already put above with the same values; this later put replaces that entry, so
        // the map ends up the same.
        TAMING_MAP.put(EntityType.HOGLIN,       new TamingRequirement(Material.CRIMSON_FUNGUS, 15, 25));
        TAMING_MAP.put(EntityType.ZOGLIN,       new TamingRequirement(Material.ROTTEN_FLESH, 20, 30));
        TAMING_MAP.put(EntityType.PIGLIN_BRUTE, new TamingRequirement(Material.GOLD_BLOCK, 10, 20));

        // ----- STATS MAP -----
        // Animals
        STATS_MAP.put(EntityType.COW,       new MountStats(0.18, 0.22, 4, 6));
        STATS_MAP.put(EntityType.CHICKEN,   new MountStats(0.20, 0.28, 2, 4));
        STATS_MAP.put(EntityType.PIG,       new MountStats(0.22, 0.28, 4, 6));
        STATS_MAP.put(EntityType.SHEEP,     new MountStats(0.20, 0.26, 4, 6));
        STATS_MAP.put(EntityType.RABBIT,    new MountStats(0.30, 0.40, 1, 3));
        STATS_MAP.put(EntityType.FOX,       new MountStats(0.30, 0.40, 3, 5));
        STATS_MAP.put(EntityType.FROG,      new MountStats(0.22, 0.30, 2, 4));
        STATS_MAP.put(EntityType.AXOLOTL,   new MountStats(0.10, 0.18, 3, 7));
        STATS_MAP.put(EntityType.TURTLE,    new MountStats(0.08, 0.14, 6, 10));
        STATS_MAP.put(EntityType.CAMEL,     new MountStats(0.32, 0.42, 8, 12));
        STATS_MAP.put(EntityType.SNIFFER,   new MountStats(0.14, 0.20, 10, 14));
        STATS_MAP.put(EntityType.DONKEY,    new MountStats(0.28, 0.36, 7, 11));
        STATS_MAP.put(EntityType.MULE,      new MountStats(0.28, 0.38, 7, 11));
        STATS_MAP.put(EntityType.HORSE,     new MountStats(0.34, 0.50, 7, 15));
        STATS_MAP.put(EntityType.MOOSHROOM, new MountStats(0.18, 0.22, 4, 6));
        STATS_MAP.put(EntityType.GOAT,      new MountStats(0.28, 0.36, 5, 8));
        STATS_MAP.put(EntityType.STRIDER,   new MountStats(0.30, 0.40, 5, 10));
        STATS_MAP.put(EntityType.ARMADILLO, new MountStats(0.14, 0.20, 6, 10));

        // Neutral
        STATS_MAP.put(EntityType.PANDA,        new MountStats(0.16, 0.22, 8, 12));
        STATS_MAP.put(EntityType.LLAMA,        new MountStats(0.22, 0.30, 6, 10));
        STATS_MAP.put(EntityType.TRADER_LLAMA, new MountStats(0.22, 0.30, 6, 10));
        STATS_MAP.put(EntityType.POLAR_BEAR,   new MountStats(0.24, 0.32, 8, 12));
        STATS_MAP.put(EntityType.WOLF,         new MountStats(0.32, 0.42, 4, 8));
        STATS_MAP.put(EntityType.DOLPHIN,      new MountStats(0.36, 0.46, 5, 8));

        // Golems + villagers
        STATS_MAP.put(EntityType.IRON_GOLEM,       new MountStats(0.14, 0.20, 50, 100));
        STATS_MAP.put(EntityType.SNOW_GOLEM,       new MountStats(0.18, 0.24, 2, 4));
        STATS_MAP.put(EntityType.VILLAGER,         new MountStats(0.18, 0.24, 5, 8));
        STATS_MAP.put(EntityType.WANDERING_TRADER, new MountStats(0.18, 0.24, 5, 8));

        // Nether
        STATS_MAP.put(EntityType.PIGLIN,  new MountStats(0.24, 0.32, 5, 8));
        STATS_MAP.put(EntityType.BAT,     new MountStats(0.30, 0.40, 2, 4));
        // Also in FLYING_MOUNTS, so MountFlightListener can raise or lower it once it is tamed and
        // ridden.
        STATS_MAP.put(EntityType.HAPPY_GHAST, new MountStats(0.30, 0.45, 15, 25));

        // Hostile
        STATS_MAP.put(EntityType.ZOMBIE,      new MountStats(0.22, 0.30, 5, 10));
        STATS_MAP.put(EntityType.SPIDER,      new MountStats(0.28, 0.38, 4, 8));
        STATS_MAP.put(EntityType.CAVE_SPIDER, new MountStats(0.32, 0.42, 3, 6));
        STATS_MAP.put(EntityType.SLIME,       new MountStats(0.16, 0.24, 4, 8));
        STATS_MAP.put(EntityType.MAGMA_CUBE,  new MountStats(0.18, 0.26, 5, 10));
        STATS_MAP.put(EntityType.SKELETON,    new MountStats(0.24, 0.32, 5, 8));
        STATS_MAP.put(EntityType.CREEPER,     new MountStats(0.22, 0.30, 5, 10));
        STATS_MAP.put(EntityType.ENDERMAN,    new MountStats(0.40, 0.55, 10, 20));
        STATS_MAP.put(EntityType.BLAZE,       new MountStats(0.30, 0.42, 8, 14));
        STATS_MAP.put(EntityType.GHAST,       new MountStats(0.20, 0.30, 10, 20));
        STATS_MAP.put(EntityType.PHANTOM,     new MountStats(0.36, 0.48, 5, 10));

        // Bosses
        STATS_MAP.put(EntityType.WARDEN,         new MountStats(0.30, 0.40, 250, 500));
        STATS_MAP.put(EntityType.WITHER,         new MountStats(0.38, 0.50, 150, 300));
        // Speed spans 0.50 up to 0.70 and health spans 100 up to 200; a draw of 0.5 gives speed
        // 0.60 and health 150.
        STATS_MAP.put(EntityType.ENDER_DRAGON,   new MountStats(0.50, 0.70, 100, 200));
        STATS_MAP.put(EntityType.ELDER_GUARDIAN, new MountStats(0.16, 0.24, 40, 80));
        STATS_MAP.put(EntityType.GUARDIAN,       new MountStats(0.20, 0.28, 15, 30));

        // Raiders
        STATS_MAP.put(EntityType.WITCH,      new MountStats(0.24, 0.32, 5, 10));
        STATS_MAP.put(EntityType.VINDICATOR, new MountStats(0.26, 0.34, 10, 20));
        STATS_MAP.put(EntityType.RAVAGER,    new MountStats(0.28, 0.36, 50, 100));

        // Others
        STATS_MAP.put(EntityType.SHULKER,      new MountStats(0.10, 0.16, 15, 30));
        STATS_MAP.put(EntityType.ZOGLIN,       new MountStats(0.24, 0.32, 20, 40));
        STATS_MAP.put(EntityType.PIGLIN_BRUTE, new MountStats(0.26, 0.36, 20, 40));
        STATS_MAP.put(EntityType.HOGLIN,       new MountStats(0.26, 0.36, 20, 40));
        STATS_MAP.put(EntityType.BEE,          new MountStats(0.30, 0.40, 3, 5));

        // ----- JUMP RANGES -----
        // Listed mounts: [1,2]
        // Everything not listed: default [0,1]
        JUMP_RANGE.put(EntityType.RABBIT,  new int[]{1, 2});
        // Each listed type gets its own two-element array of inclusive bounds, so rollJump returns
        // 1 or 2 and getMaxJump returns 2.
        JUMP_RANGE.put(EntityType.HORSE,   new int[]{1, 2});
        JUMP_RANGE.put(EntityType.DONKEY,  new int[]{1, 2});
        JUMP_RANGE.put(EntityType.MULE,    new int[]{1, 2});
        JUMP_RANGE.put(EntityType.CAMEL,   new int[]{1, 2});
        JUMP_RANGE.put(EntityType.GOAT,    new int[]{1, 2});
        JUMP_RANGE.put(EntityType.FROG,    new int[]{1, 2});
    }

    // ---------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------

    /** Returns the taming requirement for this entity type, or null if not tameable. */
    public static TamingRequirement getTamingRequirement(EntityType type) {
        // A plain HashMap lookup, so unlisted types and a null argument both give null.
        return TAMING_MAP.get(type);
    }

    /** Returns true if this entity type has taming requirements defined. */
    public static boolean isTameable(EntityType type) {
        // Agrees with getTamingRequirement(type) != null, because no null value is ever stored in
        // TAMING_MAP.
        return TAMING_MAP.containsKey(type);
    }

    /** Returns the mount stats for this entity type, or null if none are defined. */
    public static MountStats getMountStats(EntityType type) {
        // Null for types without stats; rollSpeed and rollHealth handle that case with their own
        // fixed defaults.
        return STATS_MAP.get(type);
    }

    /** Rolls a random speed value within the defined range. Returns 0.25 as default. */
    public static double rollSpeed(EntityType type) {
        MountStats s = STATS_MAP.get(type);
        // A type without a STATS_MAP entry gets a fixed 0.25 instead of a roll.
        if (s == null) return 0.25;
        // Scales a draw in [0, 1) across the range, so the result never reaches maxSpeed; for
        // HORSE a draw of 0.5 gives 0.34 + 0.5 × 0.16 = 0.42.
        return s.minSpeed() + RANDOM.nextDouble() * (s.maxSpeed() - s.minSpeed());
    }

    /** Rolls a random health value within the defined range. Returns 10 as default. */
    public static double rollHealth(EntityType type) {
        MountStats s = STATS_MAP.get(type);
        // A type without stats gets a flat 10.0.
        if (s == null) return 10.0;
        // Uses the same uniform scaling as rollSpeed and is not rounded; for IRON_GOLEM a draw of
        // 0.25 gives 50 + 0.25 × 50 = 62.5.
        return s.minHealth() + RANDOM.nextDouble() * (s.maxHealth() - s.minHealth());
    }

    /** Rolls a random jump tier within the type's jump range (inclusive). */
    public static int rollJump(EntityType type) {
        // Unlisted types share DEFAULT_JUMP_RANGE, which is only read here and in getMaxJump.
        int[] range = JUMP_RANGE.getOrDefault(type, DEFAULT_JUMP_RANGE);
        // The +1 makes the upper bound inclusive: for {1, 2}, nextInt(2) yields 0 or 1, giving
        // tier 1 or 2; the default {0, 1} gives 0 or 1.
        return range[0] + RANDOM.nextInt(range[1] - range[0] + 1);
    }

    /** Returns the max possible jump tier for this type. */
    public static int getMaxJump(EntityType type) {
        int[] range = JUMP_RANGE.getOrDefault(type, DEFAULT_JUMP_RANGE);
        // The upper bound of the same range rollJump draws from, so no roll can exceed it.
        return range[1];
    }

    /** Returns true if this mount type supports vertical flight. */
    public static boolean isFlyingMount(EntityType type) {
        // MountFlightListener leaves the vertical velocity of every type outside this set
        // unchanged.
        return FLYING_MOUNTS.contains(type);
    }

    /** Returns a random amount of the taming item required (minAmount–maxAmount range). */
    public static int randomTameAmount(EntityType type) {
        TamingRequirement req = TAMING_MAP.get(type);
        // Untameable types need 0 items instead of null, so callers always get a plain number.
        if (req == null) return 0;
        // The +1 keeps maxAmount reachable: for COW, nextInt(11) gives 0 to 10, so the amount is
        // 20 to 30.
        return req.minAmount() + RANDOM.nextInt(req.maxAmount() - req.minAmount() + 1);
    }

    /** Returns true if this mob type acts as a protector. */
    public static boolean isProtector(EntityType type) {
        // Every type listed here also has a TAMING_MAP entry. Switching on a null type throws
        // NullPointerException, whereas the map lookups above return null or false.
        return switch (type) {
            // Passive/neutral animals
            case WOLF, LLAMA, TRADER_LLAMA, PANDA, POLAR_BEAR -> true;
            // Fighters, golems and bosses
            case ZOMBIE, SPIDER, CAVE_SPIDER, IRON_GOLEM,
                 PIGLIN, PIGLIN_BRUTE, VINDICATOR, RAVAGER,
                 WARDEN, WITHER, ENDER_DRAGON -> true;
            // Other hostile mobs
            case BLAZE, SKELETON, ENDERMAN, ZOGLIN, HOGLIN -> true;
            // Every other type is not a protector, including tameable ones such as HORSE or COW.
            default -> false;
        };
    }
}
