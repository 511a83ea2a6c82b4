/*
 * Checks that a proposed custom-tier crafting result is backed by ingredients of the right tiers,
 * clearing the output otherwise. onPrepareCraft asks the celestial, lead and saddle managers which
 * tier the result is, then hands off to one checker. Each checker walks the grid and counts items
 * by material and stored tier, or inspects fixed slots. Results of NORMAL or unrecognized tier
 * pass through untouched, while a right material in the wrong tier makes the check fail.
 */
package com.quarazo.plugin;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class CraftingListener implements Listener {

    private final LeadManager       leadManager;
    private final SaddleManager     saddleManager;
    private final CelestialLeadManager celestialManager;

    public CraftingListener(LeadManager leadManager, SaddleManager saddleManager,
                            CelestialLeadManager celestialManager) {
        this.leadManager      = leadManager;
        this.saddleManager    = saddleManager;
        this.celestialManager = celestialManager;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // With no matched recipe there is no result to validate.
        if (event.getRecipe() == null) return;
        ItemStack result = event.getInventory().getResult();
        if (result == null) return;

        CraftingInventory inv    = event.getInventory();
        ItemStack[]       matrix = inv.getMatrix();

        // Celestial Lead check must come BEFORE regular lead handler: a Celestial Lead has no lead
        // tier, so leadManager reads it as NORMAL.
        if (celestialManager.getTier(result) == CelestialLeadManager.CelestialTier.CELESTIAL) {
            handleCelestialRecipe(inv, matrix);
            return;
        }
        // A null or NORMAL lead tier means the result is an ordinary lead, so it falls through to
        // the saddle check.
        LeadManager.LeadTier leadResult = leadManager.getTier(result);
        if (leadResult != null && leadResult != LeadManager.LeadTier.NORMAL) {
            handleLeadRecipe(inv, matrix, leadResult);
            return;
        }

        // Only non-NORMAL saddle tiers are validated; everything else keeps the server's result.
        SaddleManager.SaddleTier saddleResult = saddleManager.getTier(result);
        if (saddleResult != null && saddleResult != SaddleManager.SaddleTier.NORMAL) {
            handleSaddleRecipe(inv, matrix, saddleResult);
        }
    }

    private void handleLeadRecipe(CraftingInventory inv, ItemStack[] matrix,
                                  LeadManager.LeadTier resultTier) {
        // Starts false, so a lead tier with no branch below always has its result cleared.
        boolean valid = false;

        if (resultTier == LeadManager.LeadTier.DIAMOND) {
            // The grid is counted shapelessly: it needs exactly one NORMAL lead and one diamond in
            // any slots. For example, a lead plus two diamonds gives diamondCount 2 and fails.
            int normalCount = 0, diamondCount = 0;
            for (ItemStack item : matrix) {
                if (item == null || item.getType() == Material.AIR) continue;
                if (item.getType() == Material.DIAMOND) { diamondCount++; continue; }
                if (item.getType() == Material.LEAD &&
                    leadManager.getTier(item) == LeadManager.LeadTier.NORMAL) {
                    normalCount++; continue;
                }
                // Any other item sets the count to -1, so the equality test below cannot pass.
                normalCount = -1; break;
            }
            valid = normalCount == 1 && diamondCount == 1;

        } else if (resultTier == LeadManager.LeadTier.NETHERITE) {
            // This is the same count as the diamond branch, but it needs one DIAMOND-tier lead and
            // one netherite ingot.
            int diamondLeadCount = 0, netheriteCount = 0;
            for (ItemStack item : matrix) {
                if (item == null || item.getType() == Material.AIR) continue;
                if (item.getType() == Material.NETHERITE_INGOT) { netheriteCount++; continue; }
                if (item.getType() == Material.LEAD &&
                    leadManager.getTier(item) == LeadManager.LeadTier.DIAMOND) {
                    diamondLeadCount++; continue;
                }
                diamondLeadCount = -1; break;
            }
            valid = diamondLeadCount == 1 && netheriteCount == 1;

        } else if (resultTier == LeadManager.LeadTier.FLOWER) {
            // Only a 3×3 grid qualifies, because the 2×2 player grid has 4 slots. Only the center
            // slot's tier is checked here.
            if (matrix.length == 9) {
                ItemStack center = matrix[4];
                valid = center != null && center.getType() == Material.LEAD &&
                        leadManager.getTier(center) == LeadManager.LeadTier.NORMAL;
            }

        } else if (resultTier == LeadManager.LeadTier.HEAVENLY) {
            // Exactly one FLOWER and one NETHERITE lead are allowed, with nothing else. A non-lead
            // or a lead of another tier sets -1 to force failure.
            int flowerLeads = 0, netheriteLeads = 0;
            for (ItemStack item : matrix) {
                if (item == null || item.getType() == Material.AIR) continue;
                if (item.getType() != Material.LEAD) { flowerLeads = -1; break; }
                LeadManager.LeadTier t = leadManager.getTier(item);
                if      (t == LeadManager.LeadTier.FLOWER)    flowerLeads++;
                else if (t == LeadManager.LeadTier.NETHERITE)  netheriteLeads++;
                else { flowerLeads = -1; break; }
            }
            valid = flowerLeads == 1 && netheriteLeads == 1;

        } else if (resultTier == LeadManager.LeadTier.DIVINE) {
            // The center slot must hold a HEAVENLY lead and all eight surrounding slots must hold
            // DIAMOND leads. An empty outer slot fails, because null is rejected.
            if (matrix.length == 9) {
                boolean centerHeav = matrix[4] != null &&
                    matrix[4].getType() == Material.LEAD &&
                    leadManager.getTier(matrix[4]) == LeadManager.LeadTier.HEAVENLY;
                boolean outerDiam = true;
                for (int i = 0; i < 9; i++) {
                    if (i == 4) continue;
                    ItemStack item = matrix[i];
                    if (item == null || item.getType() != Material.LEAD ||
                        leadManager.getTier(item) != LeadManager.LeadTier.DIAMOND) {
                        outerDiam = false; break;
                    }
                }
                valid = centerHeav && outerDiam;
            }
        }

        // A null result empties the output slot, so the craft cannot be taken.
        if (!valid) inv.setResult(null);
    }

    private void handleSaddleRecipe(CraftingInventory inv, ItemStack[] matrix,
                                    SaddleManager.SaddleTier resultTier) {
        boolean valid = false;

        // Only the DIAMOND saddle tier has a check; any other non-NORMAL saddle result is cleared.
        if (resultTier == SaddleManager.SaddleTier.DIAMOND) {
            int diamondLead = 0, normalSaddle = 0, diamond = 0;
            boolean bad = false;
            for (ItemStack item : matrix) {
                if (item == null || item.getType() == Material.AIR) continue;
                if      (item.getType() == Material.DIAMOND)           { diamond++;     }
                else if (item.getType() == Material.SADDLE &&
                         saddleManager.getTier(item) == SaddleManager.SaddleTier.NORMAL) {
                    normalSaddle++;
                }
                else if (item.getType() == Material.LEAD &&
                         leadManager.getTier(item) == LeadManager.LeadTier.DIAMOND) {
                    diamondLead++;
                }
                else { bad = true; break; }
            }
            // The grid must hold exactly 3 DIAMOND leads, 1 NORMAL saddle and 2 diamonds, with no
            // other items.
            valid = !bad && diamondLead == 3 && normalSaddle == 1 && diamond == 2;
        }

        if (!valid) inv.setResult(null);
    }

    // ── Celestial Lead recipe ─────────────────────────────────────────────────
    // Requires: 3× Divine Lead, 1× Normal Lead, 3× Diamond Saddle
    private void handleCelestialRecipe(CraftingInventory inv, ItemStack[] matrix) {
        // Positions come from the shaped recipe, which fixes materials per slot, so only tiers are
        // counted here. For example, a NORMAL lead in one D slot gives divineCount 2 and
        // normalLead 2, and the result is cleared.
        int divineCount = 0, normalLead = 0, diamondSaddle = 0;
        boolean bad = false;

        for (ItemStack item : matrix) {
            if (item == null || item.getType() == Material.AIR) continue;

            // Every lead must be DIVINE or NORMAL and every saddle DIAMOND; any other tier or
            // material stops the loop as bad.
            if (item.getType() == Material.LEAD) {
                LeadManager.LeadTier t = leadManager.getTier(item);
                if (t == LeadManager.LeadTier.DIVINE)  { divineCount++; }
                else if (t == LeadManager.LeadTier.NORMAL) { normalLead++; }
                else { bad = true; break; }

            } else if (item.getType() == Material.SADDLE) {
                if (saddleManager.getTier(item) == SaddleManager.SaddleTier.DIAMOND) {
                    diamondSaddle++;
                } else { bad = true; break; }

            } else { bad = true; break; }
        }

        boolean valid = !bad && divineCount == 3 && normalLead == 1 && diamondSaddle == 3;
        if (!valid) inv.setResult(null);
    }
}
