// Stand-in for the Bukkit API: an item's name, lore, flags, enchantments and persistent data.
// ItemStack hands out copies of it, as a server does.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class in this stub; in Bukkit, ItemMeta is an interface that the server implements.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private boolean unbreakable;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public boolean hasDisplayName() { return displayName != null && !displayName.isEmpty(); }
    public String getDisplayName() { return displayName == null ? "" : displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }

    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    /** Adds the enchantment; above level 1 only when the level limit is ignored. */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Without the override, this stub refuses any level above 1, unlike Bukkit, which accepts
        // levels up to each enchantment's own maximum.
        if (!ignoreLevelRestriction && level > 1) return false;
        return !Objects.equals(enchants.put(ench, level), level);
    }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta m = (ItemMeta) super.clone();
            m.lore = lore == null ? null : new ArrayList<>(lore);
            m.flags = EnumSet.copyOf(flags);
            m.enchants = new LinkedHashMap<>(enchants);
            m.data = data.copy();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) return false;
        ItemMeta m = (ItemMeta) o;
        return getDisplayName().equals(m.getDisplayName()) && Objects.equals(getLore(), m.getLore())
                && unbreakable == m.unbreakable && flags.equals(m.flags) && enchants.equals(m.enchants)
                && data.equals(m.data);
    }

    @Override
    public int hashCode() { return Objects.hash(getDisplayName(), lore, unbreakable, flags, enchants, data); }
}
