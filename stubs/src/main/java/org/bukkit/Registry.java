// Stand-in for the Bukkit API: the registry of potion effect types.
package org.bukkit;

import java.util.Iterator;
import java.util.List;

import org.bukkit.potion.PotionEffectType;

public final class Registry<T> implements Iterable<T> {
    public static final Registry<PotionEffectType> EFFECT = new Registry<>(PotionEffectType.all());

    private final List<T> entries;

    private Registry(List<T> entries) { this.entries = entries; }

    @Override
    public Iterator<T> iterator() { return entries.iterator(); }
}
