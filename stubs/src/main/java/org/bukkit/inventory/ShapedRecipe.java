// Stand-in for the Bukkit API: a recipe whose ingredients sit in a shape; ' ' marks an empty cell.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe extends Recipe {
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) { super(key, result); }

    public ShapedRecipe shape(String... shape) {
        if (shape.length < 1 || shape.length > 3) throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    /** The shape may sit at any offset in the grid; every cell outside it must be empty. */
    @Override
    public boolean matches(ItemStack[] grid) {
        int width = 0;
        for (String r : rows) width = Math.max(width, r.length());
        for (int dy = 0; dy + rows.length <= 3; dy++)
            for (int dx = 0; dx + width <= 3; dx++)
                if (matchesAt(grid, dx, dy)) return true;
        return false;
    }

    private boolean matchesAt(ItemStack[] grid, int dx, int dy) {
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 3; x++) {
                int ry = y - dy, rx = x - dx;
                char c = ry >= 0 && ry < rows.length && rx >= 0 && rx < rows[ry].length() ? rows[ry].charAt(rx) : ' ';
                Material want = ingredients.get(c);
                ItemStack have = grid[y * 3 + x];
                if (want == null ? have != null : have == null || have.getType() != want) return false;
            }
        }
        return true;
    }
}
