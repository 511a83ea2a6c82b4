/*
 * Builds and recognizes the Celestial Lead item and registers its crafting recipe.
 * createCelestialLead stamps a lead with an integer tier under CELESTIAL_TIER_KEY, and getTier
 * reads that integer back to classify any stack. registerRecipe uses a freshly built Celestial
 * Lead as its result, but its ingredients are matched by material alone, so any lead or saddle
 * fits the slots.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class CelestialLeadManager {

    /**
     * Both the item factory and detection use this key; a stack counts as celestial only if its
     * data holds this key with the CELESTIAL level.
     */
    public static final NamespacedKey CELESTIAL_TIER_KEY =
            NamespacedKey.fromString("quarazo:celestial_tier");

    /**
     * level is the integer stored in item data. NONE (0) is never written to an item; it is only
     * the fallback that getTier returns.
     */
    public enum CelestialTier {
        NONE(0, "Lead", null),
        CELESTIAL(1, "Celestial Lead", ChatColor.LIGHT_PURPLE);

        public final int    level;
        public final String displayName;
        public final ChatColor color;

        CelestialTier(int level, String name, ChatColor color) {
            this.level = level; this.displayName = name; this.color = color;
        }
    }

    private final JavaPlugin plugin;

    public CelestialLeadManager(JavaPlugin plugin) { this.plugin = plugin; }

    // ── Item factory ──────────────────────────────────────────────────────────

    public ItemStack createCelestialLead() {
        ItemStack item = new ItemStack(Material.LEAD);
        ItemMeta  meta = item.getItemMeta();
        // Without meta the plain lead is returned untagged, so getTier would report NONE for it.
        if (meta != null) {
            meta.setDisplayName(
                ChatColor.LIGHT_PURPLE.toString() + ChatColor.BOLD + "Celestial Lead");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GOLD + "✦ ABOVE THE DIVINE ✦");
            lore.add(ChatColor.GRAY + "All Divine Lead effects");
            lore.add(ChatColor.AQUA  + "Right-click air: open the effect menu");
            lore.add(ChatColor.AQUA  + "Press F: instantly break the block you're looking at");
            lore.add(ChatColor.GOLD  + "Unbreakable");
            meta.setLore(lore);
            meta.setUnbreakable(true);
            // The flag hides the vanilla unbreakable line, because the lore already shows it.
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
            meta.getPersistentDataContainer().set(CELESTIAL_TIER_KEY,
                PersistentDataType.INTEGER, CelestialTier.CELESTIAL.level);
            // The meta is a copy, so the name, lore and tier tag only take effect once it is set
            // back on the item.
            item.setItemMeta(meta);
        }
        return item;
    }

    // ── Detection ─────────────────────────────────────────────────────────────

    public CelestialTier getTier(ItemStack item) {
        // The material check comes first, so a non-lead carrying the same key still yields NONE.
        if (item == null || item.getType() != Material.LEAD) return CelestialTier.NONE;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return CelestialTier.NONE;
        Integer lvl = meta.getPersistentDataContainer()
            .get(CELESTIAL_TIER_KEY, PersistentDataType.INTEGER);
        if (lvl == null) return CelestialTier.NONE;
        // Any other stored integer, such as 0 or 2, maps to NONE.
        return lvl == CelestialTier.CELESTIAL.level ? CelestialTier.CELESTIAL : CelestialTier.NONE;
    }

    // ── Recipe ────────────────────────────────────────────────────────────────
    // Pattern:  D D D  (Divine Leads)
    //           · L ·  (Normal Lead)
    //           S S S  (Diamond Saddles)
    // Only the materials are set here; the tiers are checked in CraftingListener.

    public void registerRecipe() {
        ShapedRecipe recipe = new ShapedRecipe(
            new NamespacedKey(plugin, "celestial_lead"), createCelestialLead());
        recipe.shape("DDD", " L ", "SSS");
        recipe.setIngredient('D', Material.LEAD);
        // D and L both accept any plain LEAD, so the grid shows the celestial result for any four
        // leads in those positions until the tier check clears it.
        recipe.setIngredient('L', Material.LEAD);
        recipe.setIngredient('S', Material.SADDLE);
        plugin.getServer().addRecipe(recipe);
    }
}
