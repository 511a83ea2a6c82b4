// Stand-in for the Bukkit API: a fixed number of item slots with a title.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        if (size <= 0 || size % 9 != 0 && size != 36) throw new IllegalArgumentException("Inventory size " + size);
        slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }

    /** The live stack in the slot, or null when it is empty. */
    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() { java.util.Arrays.fill(slots, null); }

    /**
     * Merges each stack into similar stacks up to 64, then into empty slots; what does not fit is
     * returned by argument index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int remaining = items[i].getAmount();
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                ItemStack here = slots[s];
                if (here != null && here.isSimilar(items[i]) && here.getAmount() < here.getMaxStackSize()) {
                    int move = Math.min(remaining, here.getMaxStackSize() - here.getAmount());
                    here.setAmount(here.getAmount() + move);
                    remaining -= move;
                }
            }
            for (int s = 0; s < slots.length && remaining > 0; s++) {
                if (slots[s] == null) {
                    ItemStack put = items[i].clone();
                    put.setAmount(Math.min(remaining, put.getMaxStackSize()));
                    slots[s] = put;
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }
}
