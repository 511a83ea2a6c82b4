// Stand-in for the Bukkit API: the effects and power of a firework.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.FireworkEffect;

/**
 * A class in this stub; in Bukkit, FireworkMeta is an interface that extends ItemMeta.
 */
public class FireworkMeta extends ItemMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    public void addEffect(FireworkEffect effect) { effects.add(effect); }

    public void setPower(int power) {
        if (power < 0 || power > 255) throw new IllegalArgumentException("Power out of range");
        this.power = power;
    }

    @Override
    public FireworkMeta clone() {
        FireworkMeta m = (FireworkMeta) super.clone();
        m.effects = new ArrayList<>(effects);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && ((FireworkMeta) o).effects.equals(effects) && ((FireworkMeta) o).power == power;
    }

    @Override
    public int hashCode() { return super.hashCode(); }
}
