// Stand-in for the Bukkit API: a crafting recipe that can be matched against a 3x3 grid.
package org.bukkit.inventory;

import org.bukkit.NamespacedKey;

public abstract class Recipe {
    private final NamespacedKey key;
    private final ItemStack result;

    protected Recipe(NamespacedKey key, ItemStack result) { this.key = key; this.result = result.clone(); }

    public NamespacedKey getKey() { return key; }
    public ItemStack getResult() { return result.clone(); }

    /** Whether the nine grid slots (row by row, null for empty) fit this recipe. */
    public abstract boolean matches(ItemStack[] grid);
}
