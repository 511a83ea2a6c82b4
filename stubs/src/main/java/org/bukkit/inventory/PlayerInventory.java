// Stand-in for the Bukkit API: a player's 36 slots, the selected hotbar slot and the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int heldSlot;
    private ItemStack offHand;

    public PlayerInventory() { super(36, "Inventory"); }

    /** The live stack in the selected hotbar slot, or an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack s = getItem(heldSlot);
        return s != null ? s : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }

    public ItemStack getItemInOffHand() { return offHand != null ? offHand : new ItemStack(Material.AIR); }

    public void setItemInOffHand(ItemStack item) {
        offHand = item == null || item.getType() == Material.AIR ? null : item;
    }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8");
        heldSlot = slot;
    }

    @Override
    public void clear() {
        super.clear();
        offHand = null;
    }
}
