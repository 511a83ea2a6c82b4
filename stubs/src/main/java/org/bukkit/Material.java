// Stand-in for the Bukkit API: the materials the plug-in names, and a spawn egg for each living
// entity type of the stand-in. Each constant carries whether it is a block, an item and edible.
package org.bukkit;

/**
 * The kind letter alone answers isBlock, isItem and isEdible, so AIR is a block but not an item,
 * and each food is an edible item that is no block.
 */
public enum Material {
    AIR('a'),
    ALLIUM('b'), BAMBOO('b'), BARRIER('b'), BEACON('b'), BLACK_STAINED_GLASS_PANE('b'),
    BREWING_STAND('b'), BROWN_MUSHROOM('b'), CACTUS('b'), CHEST('b'), COBBLESTONE('b'),
    CRIMSON_FUNGUS('b'), DANDELION('b'), DEAD_BUSH('b'), DIAMOND_BLOCK('b'), DIRT('b'),
    DRAGON_EGG('b'), EMERALD_BLOCK('b'), ENDER_CHEST('b'), FLOWER_POT('b'), GLASS('b'),
    GLOWSTONE('b'), GOLD_BLOCK('b'), GRASS_BLOCK('b'), GRAVEL('b'),
    GRAY_STAINED_GLASS_PANE('b'), HAY_BLOCK('b'), IRON_BLOCK('b'), LAPIS_BLOCK('b'),
    LIGHT('b'), LIGHTNING_ROD('b'), NETHERITE_BLOCK('b'), OAK_LOG('b'), OAK_SAPLING('b'),
    PLAYER_HEAD('b'), SAND('b'), SEAGRASS('b'), SHULKER_BOX('b'), SPONGE('b'),
    STONE('b'), SUNFLOWER('b'), TERRACOTTA('b'), TNT('b'), TRIPWIRE_HOOK('b'),
    WARPED_FUNGUS('b'), WITHER_SKELETON_SKULL('b'),
    CARROT('f'), COD('f'), COOKED_BEEF('f'), GLOW_BERRIES('f'), GOLDEN_APPLE('f'),
    GOLDEN_CARROT('f'), ROTTEN_FLESH('f'), SPIDER_EYE('f'), SWEET_BERRIES('f'),
    TROPICAL_FISH('f'),
    ARROW('i'), BLAZE_POWDER('i'), BLAZE_ROD('i'), BONE('i'), BOOK('i'), CLOCK('i'),
    COMPASS('i'), DIAMOND('i'), DIAMOND_SWORD('i'), ECHO_SHARD('i'), EMERALD('i'),
    ENDER_EYE('i'), ENDER_PEARL('i'), FEATHER('i'), GHAST_TEAR('i'), GLASS_BOTTLE('i'),
    GOLD_INGOT('i'), GRAY_DYE('i'), GUNPOWDER('i'), INK_SAC('i'), IRON_BOOTS('i'),
    IRON_CHESTPLATE('i'), IRON_INGOT('i'), IRON_PICKAXE('i'), IRON_SWORD('i'), LEAD('i'),
    LIME_DYE('i'), MAGMA_CREAM('i'), MAP('i'), MILK_BUCKET('i'), NAME_TAG('i'),
    NETHERITE_INGOT('i'), NETHER_STAR('i'), PAINTING('i'), PAPER('i'), PHANTOM_MEMBRANE('i'),
    POTION('i'), PRISMARINE_SHARD('i'), RABBIT_FOOT('i'), REDSTONE('i'), RED_DYE('i'),
    SADDLE('i'), SHULKER_SHELL('i'), SLIME_BALL('i'), SNOWBALL('i'), STRING('i'),
    SUGAR('i'), TORCHFLOWER_SEEDS('i'), TRIDENT('i'), WATER_BUCKET('i'), WHEAT('i'),
    WHEAT_SEEDS('i'),
    ARMADILLO_SPAWN_EGG('i'), AXOLOTL_SPAWN_EGG('i'), BAT_SPAWN_EGG('i'), BEE_SPAWN_EGG('i'),
    BLAZE_SPAWN_EGG('i'), CAMEL_SPAWN_EGG('i'), CAVE_SPIDER_SPAWN_EGG('i'),
    CHICKEN_SPAWN_EGG('i'), COW_SPAWN_EGG('i'), CREEPER_SPAWN_EGG('i'), DOLPHIN_SPAWN_EGG('i'),
    DONKEY_SPAWN_EGG('i'), ELDER_GUARDIAN_SPAWN_EGG('i'), ENDERMAN_SPAWN_EGG('i'),
    ENDER_DRAGON_SPAWN_EGG('i'), FOX_SPAWN_EGG('i'), FROG_SPAWN_EGG('i'), GHAST_SPAWN_EGG('i'),
    GOAT_SPAWN_EGG('i'), GUARDIAN_SPAWN_EGG('i'), HAPPY_GHAST_SPAWN_EGG('i'),
    HOGLIN_SPAWN_EGG('i'), HORSE_SPAWN_EGG('i'), IRON_GOLEM_SPAWN_EGG('i'), LLAMA_SPAWN_EGG('i'),
    MAGMA_CUBE_SPAWN_EGG('i'), MOOSHROOM_SPAWN_EGG('i'), MULE_SPAWN_EGG('i'),
    PANDA_SPAWN_EGG('i'), PHANTOM_SPAWN_EGG('i'), PIG_SPAWN_EGG('i'), PIGLIN_SPAWN_EGG('i'),
    PIGLIN_BRUTE_SPAWN_EGG('i'), POLAR_BEAR_SPAWN_EGG('i'), RABBIT_SPAWN_EGG('i'),
    RAVAGER_SPAWN_EGG('i'), SHEEP_SPAWN_EGG('i'), SHULKER_SPAWN_EGG('i'),
    SKELETON_SPAWN_EGG('i'), SLIME_SPAWN_EGG('i'), SNIFFER_SPAWN_EGG('i'),
    SNOW_GOLEM_SPAWN_EGG('i'), SPIDER_SPAWN_EGG('i'), STRIDER_SPAWN_EGG('i'),
    TRADER_LLAMA_SPAWN_EGG('i'), TURTLE_SPAWN_EGG('i'), VILLAGER_SPAWN_EGG('i'),
    VINDICATOR_SPAWN_EGG('i'), WANDERING_TRADER_SPAWN_EGG('i'), WARDEN_SPAWN_EGG('i'),
    WITCH_SPAWN_EGG('i'), WITHER_SPAWN_EGG('i'), WOLF_SPAWN_EGG('i'), ZOGLIN_SPAWN_EGG('i'),
    ZOMBIE_SPAWN_EGG('i');

    /** 'a' air, 'b' a block that is also an item, 'i' an item only, 'f' an edible item. */
    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isBlock() { return kind == 'a' || kind == 'b'; }
    public boolean isItem() { return kind != 'a'; }
    public boolean isEdible() { return kind == 'f'; }
    /**
     * No constant here starts with LEGACY_, so this is always false, whereas Bukkit's legacy
     * constants give true.
     */
    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
}
