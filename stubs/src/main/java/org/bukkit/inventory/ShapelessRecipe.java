// Stand-in for the Bukkit API: a recipe whose ingredients may lie in any slots.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapelessRecipe extends Recipe {
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapelessRecipe addIngredient(Material ingredient) { return addIngredient(1, ingredient); }

    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        if (ingredients.size() + count > 9) throw new IllegalArgumentException("Shapeless recipes cannot have more than 9 ingredients");
        for (int i = 0; i < count; i++) ingredients.add(ingredient);
        return this;
    }

    /** Exactly the ingredients, one item a slot, nothing else. */
    @Override
    public boolean matches(ItemStack[] grid) {
        List<Material> left = new ArrayList<>(ingredients);
        for (ItemStack item : grid) {
            if (item != null && !left.remove(item.getType())) return false;
        }
        return left.isEmpty();
    }
}
