// Stand-in for the Bukkit API: a crafting table's 3x3 grid and its result slot.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    private final ItemStack[] matrix;
    private ItemStack result;
    private Recipe recipe;

    public CraftingInventory(ItemStack[] matrix) {
        super(9, "Crafting");
        this.matrix = matrix.clone();
    }

    public ItemStack[] getMatrix() { return matrix.clone(); }
    public ItemStack getResult() { return result; }
    public void setResult(ItemStack newResult) { result = newResult; }
    public Recipe getRecipe() { return recipe; }
    public void setRecipe(Recipe recipe) { this.recipe = recipe; }
}
