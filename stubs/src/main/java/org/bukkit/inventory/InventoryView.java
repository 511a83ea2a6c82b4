// Stand-in for the Bukkit API: an open inventory as a player sees it, top inventory first.
package org.bukkit.inventory;

public class InventoryView {
    private final Inventory top;
    private final PlayerInventory bottom;
    private final String title;

    public InventoryView(Inventory top, PlayerInventory bottom, String title) {
        this.top = top; this.bottom = bottom; this.title = title;
    }

    public Inventory getTopInventory() { return top; }
    public String getTitle() { return title; }

    /** Raw slots count the top inventory first, then the player's 36 slots. */
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top.getItem(rawSlot);
        int s = rawSlot - top.getSize();
        return s < bottom.getSize() ? bottom.getItem(s) : null;
    }
}
