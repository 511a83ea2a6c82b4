/*
 * Checks the crafting recipes for the tiered leads, the diamond saddle and the celestial lead. The
 * helper craft lays items out row by row in the first nine slots of Alex's inventory and asks the
 * test server to craft them; the expected tier is read back through each manager's getTier. Tiered
 * inputs come from the managers' create methods. The refusal cases swap in a neighbouring tier, a
 * plain lead or a plain saddle, and expect a null result. In the grid, index 4 is the centre, 0–2
 * is the top row and 6–8 the bottom row.
 */
package com.quarazo.plugin;

import static com.quarazo.plugin.LeadManager.LeadTier.DIAMOND;
import static com.quarazo.plugin.LeadManager.LeadTier.DIVINE;
import static com.quarazo.plugin.LeadManager.LeadTier.FLOWER;
import static com.quarazo.plugin.LeadManager.LeadTier.HEAVENLY;
import static com.quarazo.plugin.LeadManager.LeadTier.NETHERITE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTest {

    Player alex;
    /**
     * These plain items are shared across tests; craft clones every cell before placing it, so
     * these stacks never go into the inventory themselves.
     */
    final ItemStack lead = new ItemStack(Material.LEAD), saddle = new ItemStack(Material.SADDLE),
            diamond = new ItemStack(Material.DIAMOND), ingot = new ItemStack(Material.NETHERITE_INGOT),
            allium = new ItemStack(Material.ALLIUM);

    @BeforeEach
    void join() {
        alex = server.join("Alex");
    }

    @Test
    void eachTierCraftsFromItsRightInputs() {
        // Tier chain: lead+diamond→DIAMOND; DIAMOND+ingot→NETHERITE; allium ring around a
        // lead→FLOWER; FLOWER+NETHERITE→HEAVENLY; DIAMOND ring around HEAVENLY→DIVINE.
        assertEquals(DIAMOND, tier(craft(lead, diamond)));
        assertEquals(NETHERITE, tier(craft(lead(DIAMOND), ingot)));
        assertEquals(FLOWER, tier(craft(ring(allium, lead))));
        assertEquals(HEAVENLY, tier(craft(lead(FLOWER), lead(NETHERITE))));
        assertEquals(DIVINE, tier(craft(ring(lead(DIAMOND), lead(HEAVENLY)))));
        ItemStack dl = lead(DIAMOND);
        // The saddle recipe takes three diamond leads, a saddle and two diamonds in cells 0 to 5.
        assertEquals(SaddleManager.SaddleTier.DIAMOND,
                plugin.getSaddleManager().getTier(craft(dl, dl, dl, saddle, diamond, diamond)));
        assertEquals(CelestialLeadManager.CelestialTier.CELESTIAL, plugin.getCelestialLeadManager()
                .getTier(craft(celestial(lead(DIVINE), lead, diamondSaddle()))));
    }

    @Test
    void celestialShapeNeedsDivineLeadsANormalLeadAndDiamondSaddles() {
        // The shape alone is not enough: plain inputs, a DIAMOND lead in the middle instead of a
        // plain one, or plain leads on top all fail.
        assertNull(craft(celestial(lead, lead, saddle)));
        assertNull(craft(celestial(lead(DIVINE), lead(DIAMOND), diamondSaddle())));
        assertNull(craft(celestial(lead, lead, diamondSaddle())));
    }

    @Test
    void leadAndSaddleTiersRejectWrongTierInputs() {
        assertNull(craft(lead(DIAMOND), diamond));
        assertNull(craft(lead, ingot));
        assertNull(craft(ring(allium, lead(DIAMOND))));
        assertNull(craft(lead(FLOWER), lead));
        assertNull(craft(lead(FLOWER), lead(FLOWER)));
        assertNull(craft(ring(lead(DIAMOND), lead(DIVINE))));
        ItemStack[] divine = ring(lead(DIAMOND), lead(HEAVENLY));
        // Changing a single corner to a NETHERITE lead breaks the DIVINE ring, so every outer cell
        // must be a DIAMOND lead.
        divine[0] = lead(NETHERITE);
        assertNull(craft(divine));
        // Plain leads where the saddle recipe wants DIAMOND leads give nothing.
        assertNull(craft(lead, lead, lead, saddle, diamond, diamond));
    }

    /** Puts cell i into inventory slot i and crafts that grid; missing cells are empty. */
    private ItemStack craft(ItemStack... cells) {
        // Clearing first keeps leftovers from an earlier craft out of the grid. Each filled cell i
        // goes to slot i and empty cells map to -1. For example, craft(lead, diamond) passes {0,
        // 1, -1, …, -1}.
        alex.getInventory().clear();
        int[] slots = new int[9];
        for (int i = 0; i < 9; i++) {
            ItemStack c = i < cells.length ? cells[i] : null;
            slots[i] = c == null ? -1 : i;
            if (c != null) alex.getInventory().setItem(i, c.clone());
        }
        return server.craft(alex, slots);
    }

    private ItemStack lead(LeadManager.LeadTier t) {
        return plugin.getLeadManager().createLead(t);
    }

    private LeadManager.LeadTier tier(ItemStack item) {
        return plugin.getLeadManager().getTier(item);
    }

    private ItemStack diamondSaddle() {
        return plugin.getSaddleManager().createSaddle(SaddleManager.SaddleTier.DIAMOND);
    }

    private static ItemStack[] ring(ItemStack outer, ItemStack centre) {
        ItemStack[] g = new ItemStack[9];
        // The one outer stack fills all eight outer cells; this is safe because craft clones each
        // cell.
        Arrays.fill(g, outer);
        g[4] = centre;
        return g;
    }

    private static ItemStack[] celestial(ItemStack top, ItemStack middle, ItemStack bottom) {
        // Cells 3 and 5 stay empty, so the middle row holds only the centre item.
        return new ItemStack[] {top, top, top, null, middle, null, bottom, bottom, bottom};
    }
}
