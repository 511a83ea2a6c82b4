// Stand-in for the Bukkit API: typed values under namespaced keys, on items and entities.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        if (value == null) throw new IllegalArgumentException("value");
        values.put(key, value);
    }

    /** Null when the key is absent; a value stored under another type is refused, as on a server. */
    public <T> T get(NamespacedKey key, PersistentDataType<T> type) {
        Object v = values.get(key);
        if (v == null) return null;
        if (!type.getComplexType().isInstance(v))
            throw new IllegalArgumentException("The found tag for " + key + " is not a " + type.getComplexType().getSimpleName());
        return type.getComplexType().cast(v);
    }

    public void remove(NamespacedKey key) { values.remove(key); }

    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }

    public boolean isEmpty() { return values.isEmpty(); }

    public PersistentDataContainer copy() {
        PersistentDataContainer c = new PersistentDataContainer();
        c.values.putAll(values);
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof PersistentDataContainer c && c.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
