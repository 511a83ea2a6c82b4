/*
 * Defines saddle tiers and makes and reads tiered saddle items, which carry the tier's level as an
 * integer in their persistent data container. getTier turns that tag back into a tier, and items
 * without it count as NORMAL. registerRecipes adds a crafting recipe whose result is a diamond
 * saddle. The static helpers give each tier's stat multiplier and jump bonus, which are 1.0 and 0
 * for NORMAL.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class SaddleManager {

    /**
     * level is the number stored on the item and matched by getTier, so it must be unique per
     * tier. color is null for NORMAL, so code must only use it for other tiers.
     */
    public enum SaddleTier { 
        NORMAL(0, "Saddle", null), 
        DIAMOND(1, "Diamond Saddle", ChatColor.AQUA); 

        public final int level;
        public final String displayName;
        public final ChatColor color;
        
        SaddleTier(int level, String displayName, ChatColor color) { 
            this.level = level; 
            this.displayName = displayName; 
            this.color = color; 
        }
    }

    // Saddle config: Diamond saddle bonuses
    public static final double DIAMOND_STAT_MULTIPLIER = 1.15;  // 15% speed AND health boost
    /**
     * Added to the mob's stored jump level when the Jump Boost amplifier is worked out.
     */
    public static final int DIAMOND_JUMP_BONUS = 1;              // +1 jump (Jump Boost effect)

    // Key to mark saddle tier
    public static final NamespacedKey SADDLE_TIER_KEY = 
        NamespacedKey.fromString("quarazo:saddle_tier");
    
    // Plugin instance for recipe registration
    private final JavaPlugin plugin;

    public SaddleManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Create a special saddle item with the given tier
     */
    public ItemStack createSaddle(SaddleTier tier) {
        ItemStack item = new ItemStack(Material.SADDLE);
        // A NORMAL saddle gets no tag; getTier reads the missing level as NORMAL.
        if (tier == SaddleTier.NORMAL) return item;

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The empty string makes this string concatenation, since two ChatColor values can't
            // be joined with + alone.
            meta.setDisplayName(tier.color + "" + ChatColor.BOLD + tier.displayName);
            
            List<String> lore = new ArrayList<>();
            // The lore is fixed text and won't follow changes to DIAMOND_STAT_MULTIPLIER or
            // DIAMOND_JUMP_BONUS.
            lore.add(ChatColor.GRAY + "+15% speed and health while riding");
            lore.add(ChatColor.GRAY + "+1 jump level while riding");
            lore.add(ChatColor.GOLD + "Unbreakable");
            meta.setLore(lore);
            
            meta.setUnbreakable(true);
            // Hides the built-in unbreakable line, since the lore already says it.
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
            
            // Store tier in PDC
            meta.getPersistentDataContainer().set(SADDLE_TIER_KEY, 
                PersistentDataType.INTEGER, tier.level);
            
            // getItemMeta hands back a copy, so changes only reach the item once it is set back.
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Get the tier of a saddle item
     */
    public SaddleTier getTier(ItemStack item) {
        // Returns null for null or non-saddle items, so callers must handle null; any real saddle
        // gives a tier.
        if (item == null || item.getType() != Material.SADDLE) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return SaddleTier.NORMAL;
        
        Integer level = meta.getPersistentDataContainer().get(SADDLE_TIER_KEY, 
            PersistentDataType.INTEGER);
        if (level == null) return SaddleTier.NORMAL;
        
        // Linear lookup by level; a level no tier has, such as 5, falls through to NORMAL.
        for (SaddleTier t : SaddleTier.values()) {
            if (t.level == level) return t;
        }
        return SaddleTier.NORMAL;
    }

    /**
     * Register diamond saddle crafting recipe
     */
    public void registerRecipes() {
        // Diamond Saddle: 3 Leads + Saddle + 2 Diamonds
        ShapelessRecipe diamondSaddle = new ShapelessRecipe(
            new NamespacedKey(plugin, "diamond_saddle"),
            createSaddle(SaddleTier.DIAMOND)
        );
        // Shapeless, so the three leads, one saddle and two diamonds can sit anywhere in the grid.
        diamondSaddle.addIngredient(3, Material.LEAD);
        diamondSaddle.addIngredient(Material.SADDLE);
        diamondSaddle.addIngredient(2, Material.DIAMOND);

        plugin.getServer().addRecipe(diamondSaddle);
    }

    /**
     * Get stat multiplier for a saddle tier
     */
    public static double getStatMultiplier(SaddleTier tier) {
        // Example: a DIAMOND base speed of 0.25 becomes 0.2875; every other tier keeps 1.0.
        return tier == SaddleTier.DIAMOND ? DIAMOND_STAT_MULTIPLIER : 1.0;
    }

    /**
     * Get jump bonus for a saddle tier
     */
    public static int getJumpBonus(SaddleTier tier) {
        // DIAMOND gives 1; every other tier gives 0.
        return tier == SaddleTier.DIAMOND ? DIAMOND_JUMP_BONUS : 0;
    }
}
