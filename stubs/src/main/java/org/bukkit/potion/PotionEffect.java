// Stand-in for the Bukkit API: an effect of a type, duration in ticks (-1 forever) and amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.particles = particles; this.icon = icon;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    public boolean isInfinite() { return duration == -1 || duration == Integer.MAX_VALUE; }

    /** The same effect one tick later; null once it has run out. */
    public PotionEffect tick() {
        if (isInfinite()) return this;
        return duration <= 1 ? null : new PotionEffect(type, duration - 1, amplifier, ambient, particles, icon);
    }

    @Override public String toString() { return type.getKey().getKey() + " " + (amplifier + 1) + (isInfinite() ? " forever" : " " + duration + "t"); }
}
