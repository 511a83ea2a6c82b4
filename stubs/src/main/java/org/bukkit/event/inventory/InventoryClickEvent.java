// Stand-in for the Bukkit API: a click in an open inventory view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final InventoryView view;
    private final Player whoClicked;
    private final int rawSlot;
    private final boolean shift;

    public InventoryClickEvent(InventoryView view, Player whoClicked, int rawSlot, boolean shift) {
        this.view = view; this.whoClicked = whoClicked; this.rawSlot = rawSlot; this.shift = shift;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getWhoClicked() { return whoClicked; }
    public int getRawSlot() { return rawSlot; }
    /**
     * The shift flag is passed in as a bare boolean in this stub, while Bukkit derives
     * isShiftClick from the event's click type.
     */
    public boolean isShiftClick() { return shift; }
    public ItemStack getCurrentItem() { return view.getItem(rawSlot); }
}
