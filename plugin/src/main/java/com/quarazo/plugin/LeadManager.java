/*
 * Defines six lead tiers and turns each one into a LEAD item whose name, lore, unbreakable flag
 * and hidden enchantment reflect the tier. The tier's level is stamped into the item's persistent
 * data under LEAD_TIER_KEY, and getTier reads that integer back, so an item built by createLead
 * round-trips to the same tier. registerRecipes adds five recipes to the server, one per tier
 * above NORMAL, each keyed in the plugin's namespace and producing a createLead item. The static
 * predicates map a tier to its effects, mostly by comparing level numbers, so they depend on
 * levels rising in declaration order.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class LeadManager {

    /**
     * The shared key for the stored tier level; createLead writes it and getTier reads it, so
     * changing it makes previously made tiered leads read back as NORMAL.
     */
    public static final NamespacedKey LEAD_TIER_KEY = NamespacedKey.fromString("quarazo:lead_tier");

    private final JavaPlugin plugin;

    /**
     * The level field is the value persisted and compared; it runs 0 to 5 in declaration order,
     * which the >= checks below rely on. A null color makes the display name fall back to white.
     */
    public enum LeadTier {
        NORMAL(0, "Lead", null),
        DIAMOND(1, "Diamond Lead", ChatColor.AQUA),
        NETHERITE(2, "Netherite Lead", ChatColor.DARK_GRAY),
        FLOWER(3, "Flower Lead", ChatColor.LIGHT_PURPLE),
        HEAVENLY(4, "Heavenly Lead", ChatColor.YELLOW),
        DIVINE(5, "Divine Lead", ChatColor.GOLD);

        public final int level;
        public final String displayName;
        public final ChatColor color;

        LeadTier(int level, String displayName, ChatColor color) {
            this.level = level;
            this.displayName = displayName;
            this.color = color;
        }
    }

    public LeadManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Create an ItemStack of the given lead tier
     */
    public ItemStack createLead(LeadTier tier) {
        ItemStack item = new ItemStack(Material.LEAD);
        ItemMeta meta = item.getItemMeta();
        // Without meta no tier data can be written, so the plain lead returned here reads back as
        // NORMAL in getTier.
        if (meta == null) return item;

        // The empty string forces String concatenation of the two ChatColor values; for example,
        // DIAMOND yields aqua, then bold, then "Diamond Lead".
        meta.setDisplayName((tier.color != null ? tier.color : ChatColor.WHITE) + "" + ChatColor.BOLD + tier.displayName);

        List<String> lore = new ArrayList<>();
        // NORMAL has no case, so a normal lead gets an empty lore list.
        switch (tier) {
            case DIAMOND -> {
                lore.add(ChatColor.GRAY + "+50% leash range");
                lore.add(ChatColor.GRAY + "Leashed mob takes no fall damage");
            }
            case NETHERITE -> {
                lore.add(ChatColor.GRAY + "+100% leash range");
                lore.add(ChatColor.GRAY + "Leashed mob is fire immune");
                lore.add(ChatColor.GRAY + "No fall damage");
                lore.add(ChatColor.GOLD + "Unbreakable");
            }
            case FLOWER -> {
                lore.add(ChatColor.GRAY + "Leashed mob regenerates health");
                lore.add(ChatColor.GRAY + "Leashed mob glows permanently");
            }
            case HEAVENLY -> {
                lore.add(ChatColor.GRAY + "All previous lead effects combined");
                lore.add(ChatColor.LIGHT_PURPLE + "Leashed mob takes NO damage at all");
                lore.add(ChatColor.GOLD + "Unbreakable");
            }
            case DIVINE -> {
                lore.add(ChatColor.GOLD + "✦ THE FINAL LEAD ✦");
                lore.add(ChatColor.GRAY + "All Heavenly Lead effects");
                lore.add(ChatColor.GRAY + "Leashed mob is fully invincible");
                lore.add(ChatColor.GRAY + "Leashed mob keeps up at flight speed");
                lore.add(ChatColor.AQUA + "Right-click in air to open Divine Menu");
                lore.add(ChatColor.YELLOW + "Grants permanent Glowing + \"Divine Tamer\" title");
                lore.add(ChatColor.GOLD + "Unbreakable");
            }
        }
        meta.setLore(lore);

        // Unbreakable for Netherite, Heavenly and Divine
        if (tier == LeadTier.NETHERITE || tier == LeadTier.HEAVENLY || tier == LeadTier.DIVINE) {
            meta.setUnbreakable(true);
            // HIDE_UNBREAKABLE keeps the vanilla unbreakable tooltip line off, since the lore
            // already lists Unbreakable.
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        }

        // Glow enchantment effect for Divine
        if (tier == LeadTier.DIVINE) {
            // The true argument bypasses the enchantment's level restriction; together with
            // HIDE_ENCHANTS the item shows the enchantment glint but no enchantment line.
            meta.addEnchant(Enchantment.LUCK_OF_THE_SEA, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        // Store tier as persistent data
        meta.getPersistentDataContainer().set(LEAD_TIER_KEY, PersistentDataType.INTEGER, tier.level);

        // Changes to meta only take effect once it is set back on the stack.
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Get the LeadTier from an ItemStack, returns null if it's not a lead
     */
    public LeadTier getTier(ItemStack item) {
        // Returns null only for a null or non-lead item; a lead without meta, without the key, or
        // with an unknown level counts as NORMAL.
        if (item == null || item.getType() != Material.LEAD) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return LeadTier.NORMAL;

        Integer level = meta.getPersistentDataContainer().get(LEAD_TIER_KEY, PersistentDataType.INTEGER);
        if (level == null) return LeadTier.NORMAL;

        // A linear search over the six tiers; for example, a stored 3 returns FLOWER, while a
        // stored 9 matches nothing and falls through to NORMAL.
        for (LeadTier t : LeadTier.values()) {
            if (t.level == level) return t;
        }
        return LeadTier.NORMAL;
    }

    /**
     * Register all crafting recipes for the custom lead tiers
     */
    public void registerRecipes() {
        // Diamond Lead - Lead + Diamond
        ShapelessRecipe diamondLead = new ShapelessRecipe(
                new NamespacedKey(plugin, "diamond_lead"),
                createLead(LeadTier.DIAMOND));
        diamondLead.addIngredient(Material.LEAD);
        diamondLead.addIngredient(Material.DIAMOND);
        // The result item is built by createLead at registration time, so crafted leads carry the
        // tier level that getTier later reads.
        plugin.getServer().addRecipe(diamondLead);

        // Netherite Lead - Lead + Netherite Ingot
        ShapelessRecipe netheriteLead = new ShapelessRecipe(
                new NamespacedKey(plugin, "netherite_lead"),
                createLead(LeadTier.NETHERITE));
        netheriteLead.addIngredient(Material.LEAD);
        netheriteLead.addIngredient(Material.NETHERITE_INGOT);
        plugin.getServer().addRecipe(netheriteLead);

        // Flower Lead - Lead surrounded by Allium flowers
        // Shape:
        // A A A
        // A L A
        // A A A
        ShapedRecipe flowerLead = new ShapedRecipe(
                new NamespacedKey(plugin, "flower_lead"),
                createLead(LeadTier.FLOWER));
        // Eight alliums around one lead; each letter in the shape strings maps to a material
        // through setIngredient.
        flowerLead.shape("AAA", "ALA", "AAA");
        flowerLead.setIngredient('A', Material.ALLIUM);
        flowerLead.setIngredient('L', Material.LEAD);
        plugin.getServer().addRecipe(flowerLead);

        // Heavenly Lead - two Leads
        ShapelessRecipe heavenlyLead = new ShapelessRecipe(
                new NamespacedKey(plugin, "heavenly_lead"),
                createLead(LeadTier.HEAVENLY));
        heavenlyLead.addIngredient(Material.LEAD);
        heavenlyLead.addIngredient(Material.LEAD);
        plugin.getServer().addRecipe(heavenlyLead);

        // Divine Lead - 8 leads surrounding a lead
        ShapedRecipe divineLead = new ShapedRecipe(
                new NamespacedKey(plugin, "divine_lead"),
                createLead(LeadTier.DIVINE));
        // D and H both map to LEAD, so the recipe needs nine leads filling the grid.
        divineLead.shape("DDD", "DHD", "DDD");
        divineLead.setIngredient('D', Material.LEAD);
        divineLead.setIngredient('H', Material.LEAD);
        plugin.getServer().addRecipe(divineLead);
    }

    /**
     * Get the leash range multiplier for a given tier
     */
    public static double getLeashRangeMultiplier(LeadTier tier) {
        // Scales the base pull distance in LeashListener; for example, DIAMOND gives 1.5,
        // NETHERITE through DIVINE give 2.0, and NORMAL takes the default 1.0.
        return switch (tier) {
            case DIAMOND -> 1.5;
            case NETHERITE, FLOWER, HEAVENLY -> 2.0;
            case DIVINE -> 2.0;
            default -> 1.0;
        };
    }

    /**
     * Check if a tier prevents fall damage
     */
    public static boolean preventsFallDamage(LeadTier tier) {
        // True for every tier from DIAMOND (level 1) upward, that is, all but NORMAL.
        return tier.level >= LeadTier.DIAMOND.level;
    }

    /**
     * Check if a tier grants fire immunity
     */
    public static boolean grantsFireImmunity(LeadTier tier) {
        // True at level 2 and above, so FLOWER (3) qualifies along with NETHERITE, HEAVENLY and
        // DIVINE.
        return tier.level >= LeadTier.NETHERITE.level;
    }

    /**
     * Check if a tier grants regeneration + glowing
     */
    public static boolean grantsRegenAndGlow(LeadTier tier) {
        // FLOWER is included explicitly and HEAVENLY and DIVINE by level; NETHERITE (2) and the
        // tiers below it do not qualify.
        return tier == LeadTier.FLOWER
                || tier.level >= LeadTier.HEAVENLY.level;
    }

    /**
     * Check if a tier grants full invincibility
     */
    public static boolean grantsFullInvincibility(LeadTier tier) {
        // True only for HEAVENLY and DIVINE.
        return tier.level >= LeadTier.HEAVENLY.level;
    }

    /**
     * Check if a tier enables flight speed following
     */
    public static boolean grantsFlightSpeedFollow(LeadTier tier) {
        // Only DIVINE qualifies; LeashListener uses this for a stronger pull and to bypass the
        // owner's speed setting.
        return tier == LeadTier.DIVINE;
    }
}
