// Stand-in for the Bukkit API: every potion effect type of the game, keyed minecraft:<name>.
package org.bukkit.potion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.NamespacedKey;

/**
 * A final class with a private constructor in this stub, while Bukkit's PotionEffectType is
 * abstract.
 */
public final class PotionEffectType {
    private static final List<PotionEffectType> ALL = new ArrayList<>();
    static {
        for (String name : ("speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost"
                + " nausea regeneration resistance fire_resistance water_breathing invisibility blindness night_vision"
                + " hunger weakness poison wither health_boost absorption saturation glowing levitation luck unluck"
                + " slow_falling conduit_power dolphins_grace bad_omen hero_of_the_village darkness trial_omen"
                + " raid_omen wind_charged weaving oozing infested").split(" ")) {
            ALL.add(new PotionEffectType(NamespacedKey.minecraft(name)));
        }
    }

    /**
     * Only two constants exist in this stub; Bukkit declares a static field for each effect type.
     */
    public static final PotionEffectType JUMP_BOOST = getByKey(NamespacedKey.minecraft("jump_boost"));
    public static final PotionEffectType REGENERATION = getByKey(NamespacedKey.minecraft("regeneration"));

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    public static PotionEffectType getByKey(NamespacedKey key) {
        for (PotionEffectType t : ALL) if (t.key.equals(key)) return t;
        return null;
    }

    /** Registry order, as Registry.EFFECT iterates it. */
    public static List<PotionEffectType> all() { return Collections.unmodifiableList(ALL); }

    @Override public String toString() { return key.getKey(); }
}
