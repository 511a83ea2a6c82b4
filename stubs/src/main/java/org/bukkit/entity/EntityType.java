// Stand-in for the Bukkit API: the entity types the plug-in names. Each says whether it is living
// and whether it is hostile (a Monster), which decides the class that World.spawnEntity creates.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, FIREWORK_ROCKET('n'),
    ARMADILLO, AXOLOTL, BAT, BEE, BLAZE('h'), CAMEL, CAVE_SPIDER('h'), CHICKEN, COW, CREEPER('h'), DOLPHIN,
    DONKEY, ELDER_GUARDIAN('h'), ENDERMAN('h'), ENDER_DRAGON, FOX, FROG, GHAST, GOAT, GUARDIAN('h'),
    HAPPY_GHAST, HOGLIN, HORSE, IRON_GOLEM, LLAMA, MAGMA_CUBE, MOOSHROOM, MULE, PANDA, PHANTOM, PIG,
    PIGLIN('h'), PIGLIN_BRUTE('h'), POLAR_BEAR, RABBIT, RAVAGER('h'), SHEEP, SHULKER, SKELETON('h'), SLIME,
    SNIFFER, SNOW_GOLEM, SPIDER('h'), STRIDER, TRADER_LLAMA, TURTLE, VILLAGER, VINDICATOR('h'),
    WANDERING_TRADER, WARDEN('h'), WITCH('h'), WITHER('h'), WOLF, ZOGLIN('h'), ZOMBIE('h');

    /** 'm' a living mob, 'h' a hostile one, 'n' not living. */
    private final char kind;

    EntityType() { this('m'); }

    EntityType(char kind) { this.kind = kind; }

    public boolean isAlive() { return kind != 'n'; }

    public boolean isHostile() { return kind == 'h'; }
}
