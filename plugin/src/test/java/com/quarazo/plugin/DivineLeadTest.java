/*
 * Drives the Divine Lead: using a DIVINE lead in the air opens its main menu. Clicks by slot
 * number then move through healing, the points shop, a once-a-day pet summon and the pet-stats
 * screen. Points, inventory and tamed-mob state are checked after each step. The other tests check
 * that a plain lead opens nothing, that block and entity clicks open nothing, that a full
 * inventory drops bought items at the player, and that leashing with the lead adds a chat prefix.
 * Clicks rely on the menus' slot layout, so moving a button changes these slot numbers.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Divine Leads are taken from createLead; crafting them is job 17's. */
class DivineLeadTest extends ServerTest {

    /**
     * Joins a player and puts a freshly created lead of the given tier in the main hand.
     */
    private Player holding(String name, LeadManager.LeadTier tier) {
        Player p = server.join(name);
        p.getInventory().setItemInMainHand(plugin.getLeadManager().createLead(tier));
        return p;
    }

    private String title(Player p) {
        // Returns null when no menu is open; the tests use this to see that a menu has closed.
        return p.getOpenInventory() == null ? null : p.getOpenInventory().getTitle();
    }

    @Test
    void divineLeadOpensMenuWhoseButtonsWork() {
        Player alex = holding("Alex", LeadManager.LeadTier.DIVINE);
        UUID id = alex.getUniqueId();
        DivineLeadManager divine = plugin.getDivineLeadManager();
        TamedMobManager tamed = plugin.getTamedMobManager();
        // A null target is a right-click in the air.
        server.use(alex, null);
        assertEquals(DivineLeadGUI.MAIN_TITLE, title(alex));

        alex.setHealth(5);
        alex.setFoodLevel(3);
        // Slot 13 heals: health and food both return to 20.
        server.click(alex, 13, false);
        assertEquals(20.0, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        assertEquals(9990, divine.getPoints(id));

        server.click(alex, 15, false);
        assertEquals(DivineLeadGUI.SHOP_TITLE, title(alex));
        // Slot 19 in the shop sells 64 dirt, which takes points from 9990 to 9980.
        server.click(alex, 19, false);
        assertTrue(java.util.Arrays.asList(alex.getInventory().getContents()).contains(new ItemStack(Material.DIRT, 64)));
        assertEquals(9980, divine.getPoints(id));
        // Slot 49 goes back to the main menu, where slot 33 summons a pet.
        server.click(alex, 49, false);

        server.click(alex, 33, false);
        // The summon registers exactly one pet for Alex and closes the menu.
        assertEquals(1, tamed.getTamedMobs(id).size());
        UUID petId = tamed.getTamedMobs(id).iterator().next();
        LivingEntity pet = (LivingEntity) server.getEntity(petId);
        assertNull(alex.getOpenInventory());
        // Reopening the menu and summoning again on the same day is refused, and the pet count
        // stays at 1.
        server.use(alex, null);
        server.click(alex, 33, false);
        assertTrue(lastShown(alex).contains("already used your Divine Summon today"));
        assertEquals(1, tamed.getTamedMobs(id).size());

        // Slot 29, then slot 10, reaches the pet-stats screen for the summoned pet.
        server.click(alex, 29, false);
        server.click(alex, 10, false);
        assertEquals(DivineLeadGUI.PET_STATS_TITLE, title(alex));
        // Each +Health step builds on the last one, up to the 50-heart cap.
        for (int i = 0; i < 20; i++) server.click(alex, 11, false);
        assertEquals(100.0, tamed.getMobHealth(petId));
        // The live entity's max-health attribute matches the stored 100, so each step is applied
        // to the mob as well as saved.
        assertEquals(100.0, pet.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
        // Four +Jump clicks leave the stored jump at 3.
        for (int i = 0; i < 4; i++) server.click(alex, 22, false);
        assertEquals(3, tamed.getMobJump(petId));
    }

    @Test
    void shopSellsItsLastBlockAndDropsWhatDoesNotFit() {
        Player alex = holding("Alex", LeadManager.LeadTier.DIVINE);
        // Every storage slot except slot 0, which holds the lead, is filled with dirt, so the
        // bought shulker boxes have no room.
        for (int s = 1; s < 36; s++) alex.getInventory().setItem(s, new ItemStack(Material.DIRT, 64));
        server.use(alex, null);
        server.click(alex, 15, false);
        server.click(alex, 37, false);
        assertEquals("✅ Purchased 64x SHULKER_BOX for 500 points!", lastShown(alex));
        // What does not fit is dropped at the player's location instead of being lost.
        assertTrue(server.getLog().contains("[world] dropped 64x SHULKER_BOX at 0.0 64.0 0.0"));
    }

    @Test
    void plainLeadBlockAndEntityClicksOpenNothing() {
        Player alex = holding("Alex", LeadManager.LeadTier.NORMAL);
        // A NORMAL lead used in the air opens no menu.
        server.use(alex, null);
        assertNull(alex.getOpenInventory());

        alex.getInventory().setItemInMainHand(plugin.getLeadManager().createLead(LeadManager.LeadTier.DIVINE));
        // A right-click on a block with the Divine Lead is left uncancelled, so the block is still
        // used normally.
        PlayerInteractEvent onBlock = new PlayerInteractEvent(alex, Action.RIGHT_CLICK_BLOCK,
                alex.getInventory().getItemInMainHand(), EquipmentSlot.HAND);
        server.getPluginManager().callEvent(onBlock);
        assertFalse(onBlock.isCancelled());
        // Clicking an entity with the Divine Lead opens no menu.
        server.use(alex, spawn(EntityType.COW));
        assertNull(alex.getOpenInventory());
    }

    @Test
    void leashingWithDivineLeadGivesChatPrefix() {
        Player alex = holding("Alex", LeadManager.LeadTier.DIVINE);
        Player bob = holding("Bob", LeadManager.LeadTier.NORMAL);
        // Chat sent before the leash has no prefix, and Bob's chat never gets one, so the prefix
        // applies per player.
        server.chat(alex, "before");
        Entity cow = spawn(EntityType.COW);
        server.use(alex, cow);
        assertTrue(((LivingEntity) cow).isLeashed());
        server.chat(alex, "hi");
        server.chat(bob, "hey");
        assertTrue(server.getLog().containsAll(java.util.List.of(
                "[broadcast] <Alex> before", "[broadcast] [Divine Tamer] <Alex> hi", "[broadcast] <Bob> hey")));
    }
}
