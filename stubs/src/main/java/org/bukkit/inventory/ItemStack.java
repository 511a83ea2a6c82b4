// Stand-in for the Bukkit API: a stack of one material with an amount and item meta.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return 64; }

    /** A copy of the meta (an empty one of the right kind when none is set); null for AIR. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : emptyMeta(type);
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    public boolean hasItemMeta() { return meta != null && !meta.equals(emptyMeta(type)); }

    /** Same material and same meta; the amount does not count. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.getItemMeta(), getItemMeta());
    }

    private static ItemMeta emptyMeta(Material type) {
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        return new ItemMeta();
    }

    @Override
    public ItemStack clone() {
        ItemStack s = new ItemStack(type, amount);
        s.meta = meta == null ? null : meta.clone();
        return s;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    /** "3x LEAD "Diamond Lead" [lore | lore]" with colour codes stripped. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(amount + "x " + type);
        ItemMeta m = getItemMeta();
        if (m != null && m.hasDisplayName()) sb.append(" \"").append(ChatColor.stripColor(m.getDisplayName())).append('"');
        if (m != null && m.hasLore()) sb.append(" [").append(ChatColor.stripColor(String.join(" | ", m.getLore()))).append(']');
        return sb.toString();
    }
}
