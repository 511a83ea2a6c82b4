/*
 * Tests the menus opened by using a Celestial Lead and the points they spend: healing, a block
 * shop, an item shop by category or search, pet stat edits, a daily summon and potion effects.
 * Points start at 25000 in each test, as the balance checks show. Tests open the menu through the
 * helpers, click slot sequences and then check points, inventory, entities and the last message.
 * Further tests cover the celestial toggle and the swap-hands key breaking the block looked at.
 */
package com.quarazo.plugin;

import static com.quarazo.plugin.CelestialLeadGUI.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

class CelestialTest extends ServerTest {

    /** A player holding a Celestial Lead, its menu open. */
    private Player opened(String name) {
        // Using the held lead with no target opens the main menu, and the same use call later
        // reopens it after a click closes or replaces it.
        Player p = server.join(name);
        p.getInventory().setItemInMainHand(plugin.getCelestialLeadManager().createCelestialLead());
        server.use(p, null);
        return p;
    }

    private void clicks(Player p, int... slots) {
        for (int s : slots) server.click(p, s, false);
    }

    private String title(Player p) {
        // Gives null when no view is open, so tests can assert that a click closed the menu.
        return p.getOpenInventory() == null ? null : p.getOpenInventory().getTitle();
    }

    private String name(Player p, int slot) {
        // Colors are stripped so slot names compare as plain text.
        return ChatColor.stripColor(p.getOpenInventory().getItem(slot).getItemMeta().getDisplayName());
    }

    private int points(Player p) {
        return plugin.getDivineLeadManager().getCelestialPoints(p.getUniqueId());
    }

    private int count(Player p, Material m) {
        // Amounts are summed over every slot, so an item split across several stacks counts in
        // full.
        int n = 0;
        for (ItemStack s : p.getInventory().getContents()) if (s != null && s.getType() == m) n += s.getAmount();
        return n;
    }

    @Test
    void menuHealsAndFeedsForTenPoints() {
        Player alex = opened("Alex");
        assertEquals(MAIN_TITLE, title(alex));
        alex.setHealth(5);
        alex.setFoodLevel(3);
        clicks(alex, 12);
        assertEquals(20.0, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        // The heal costs 10 of the starting 25000, and slot 10 shows the new balance by name.
        assertEquals(24990, points(alex));
        assertEquals("❤ Healed & fed! (-10 points)", lastShown(alex));
        assertEquals("✦ Celestial Points: 24990", name(alex, 10));

        // A plain lead opens nothing.
        Player bob = server.join("Bob");
        bob.getInventory().setItemInMainHand(new ItemStack(Material.LEAD));
        server.use(bob, null);
        assertNull(title(bob));
    }

    @Test
    void blockShopSellsTheShownBlockAsAStack() {
        // Slot 14 opens the block shop, where slot 30 sells a stack of 64 diamond blocks for 250.
        Player alex = opened("Alex");
        clicks(alex, 14);
        assertEquals(SHOP_TITLE, title(alex));
        assertEquals("DIAMOND_BLOCK (Rare)", name(alex, 30));
        clicks(alex, 30);
        assertEquals(64, count(alex, Material.DIAMOND_BLOCK));
        assertEquals(25000 - 250, points(alex));
        assertEquals("✅ Purchased 64x DIAMOND_BLOCK for 250 points!", lastShown(alex));
        clicks(alex, 49);
        assertEquals(MAIN_TITLE, title(alex));
    }

    @Test
    void purchasesThatDoNotFitAreDroppedAndTheLastShopBlockIsSold() {
        Player alex = opened("Alex");
        // Slots 1 to 35 are filled with full dirt stacks, so the only slot not filled is 0, which
        // holds the lead, and nothing bought can be added.
        for (int s = 1; s < 36; s++) alex.getInventory().setItem(s, new ItemStack(Material.DIRT, 64));
        clicks(alex, 14, 37);
        assertEquals("✅ Purchased 64x SHULKER_BOX for 500 points!", lastShown(alex));
        // Back to the main menu, then categories, weapons, iron sword, and three steps up in
        // amount to 16.
        clicks(alex, 49, 31, 12, 12, 12); // 16 iron swords
        assertEquals(List.of("[world] dropped 64x SHULKER_BOX at 0.0 64.0 0.0", "[world] dropped 16x IRON_SWORD at 0.0 64.0 0.0"),
                server.getLog().stream().filter(l -> l.startsWith("[world] dropped")).toList());
    }

    @Test
    void petStatsChangeWithinTheirCaps() {
        Player alex = opened("Alex");
        LivingEntity cow = (LivingEntity) spawn(EntityType.COW);
        UUID id = cow.getUniqueId();
        TamedMobManager tamed = plugin.getTamedMobManager();
        // The cow is tamed with speed 0.13, health 970 and jump 5, so each next click starts from
        // these stored values.
        tamed.completeTameDirectly(alex.getUniqueId(), id, 0.13, 970.0, 5);
        clicks(alex, 20);
        assertEquals(PET_LIST_TITLE, title(alex));
        assertEquals("COW", name(alex, 10));
        clicks(alex, 10);
        assertEquals(PET_STATS_TITLE, title(alex));

        // Each step builds on the stored value and stops at its cap.
        clicks(alex, 11, 11, 11); // health +20 stops at 1000
        assertEquals("❤ Health set to 500.0 hearts", lastShown(alex));
        // Speed goes 0.13 to 0.08 to 0.05 and then stays at 0.05; jump is already 5, so +1 keeps
        // it there.
        clicks(alex, 16, 16, 16); // speed -0.05 stops at 0.05
        assertEquals("⚡ Speed set to 0.05", lastShown(alex));
        clicks(alex, 20); // jump +1 stops at 5
        assertEquals("⬆ Jump set to 5", lastShown(alex));
        assertEquals(1000.0, tamed.getMobHealth(id));
        assertEquals(1000.0, cow.getMaxHealth());
        assertEquals(0.05, tamed.getMobSpeed(id), 1e-9);
        assertEquals(0.05, cow.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue(), 1e-9);
        assertEquals(5, tamed.getMobJump(id));

        // Taming again stores speed 0.3, health 10 and jump 0, so the next edits start from these.
        tamed.completeTameDirectly(alex.getUniqueId(), id, 0.3, 10.0, 0);
        // Health 10 minus 20 stops at 2, shown as 1.0 hearts.
        clicks(alex, 12); // health -20 stops at 2
        assertEquals("❤ Health set to 1.0 hearts", lastShown(alex));
        assertEquals(2.0, cow.getMaxHealth());
        clicks(alex, 15, 15); // speed has no cap
        assertEquals(0.40, tamed.getMobSpeed(id), 1e-9);
        clicks(alex, 21); // jump -1 stops at 0
        assertEquals("⬆ Jump set to 0", lastShown(alex));
        assertEquals(0, tamed.getMobJump(id));

        // A pet that is gone cannot be edited.
        cow.remove();
        // With the cow removed, slot 20 only warns and the stored jump stays 0.
        clicks(alex, 20);
        assertEquals("⚠ Pet is not currently loaded — get near it first!", lastShown(alex));
        assertEquals(0, tamed.getMobJump(id));
    }

    @Test
    void dailySummonWorksOncePerDay() {
        Player alex = opened("Alex");
        // The summon closes the menu and records exactly one tamed mob whose type is named in the
        // message.
        clicks(alex, 22);
        assertTrue(lastShown(alex).startsWith("🐉 Your Divine Summon has appeared: "));
        assertNull(title(alex));
        List<UUID> pets = List.copyOf(plugin.getTamedMobManager().getTamedMobs(alex.getUniqueId()));
        assertEquals(1, pets.size());
        Entity pet = server.getEntity(pets.get(0));
        assertTrue(lastShown(alex).contains(pet.getType().name()));

        // Reopening shows the button as used, and a second click spawns no entity and adds no pet.
        server.use(alex, null);
        assertEquals("🐉 Daily Divine Summon", name(alex, 22));
        assertEquals(ChatColor.GRAY + "Already used today — come back tomorrow!",
                alex.getOpenInventory().getItem(22).getItemMeta().getLore().get(0));
        int entities = server.getWorld().getEntities().size();
        clicks(alex, 22);
        assertEquals("⚠ You've already used your Divine Summon today. Come back tomorrow!", lastShown(alex));
        assertEquals(entities, server.getWorld().getEntities().size());
        assertEquals(1, plugin.getTamedMobManager().getTamedMobs(alex.getUniqueId()).size());
    }

    @Test
    void effectIsGrantedForAHundredPointsAndRemoved() {
        Player alex = opened("Alex");
        clicks(alex, 24, 53); // second page of effects
        assertEquals(EFFECT_LIST_TITLE, title(alex));
        // Level 4 is stored as amplifier 3, and 5 minutes is 6000 ticks at 20 ticks a second.
        clicks(alex, 12, 22); // speed, level 4
        assertEquals(EFFECT_DURATION_TITLE, title(alex));
        clicks(alex, 22); // 5 minutes
        PotionEffect speed = alex.getActivePotionEffects().iterator().next();
        assertEquals("speed", speed.getType().getKey().getKey());
        assertEquals(3, speed.getAmplifier());
        assertEquals(6000, speed.getDuration());
        assertEquals("✦ Applied speed level 4 for 5 minutes! (-100 points)", lastShown(alex));
        assertEquals(24900, points(alex));

        // Absorption is on the first effect page at slot 10, then level 1 at 19 and infinite
        // duration at 29.
        server.use(alex, null);
        clicks(alex, 24, 10, 19, 29); // absorption, level 1, infinite
        assertEquals("✦ Applied absorption level 1 forever! (-100 points)", lastShown(alex));
        assertEquals(2, alex.getActivePotionEffects().size());

        server.use(alex, null);
        // Slot 33 opens the remove menu: 11 removes speed and leaves that slot empty, and 22
        // removes the rest.
        clicks(alex, 33);
        assertEquals(REMOVE_EFFECTS_TITLE, title(alex));
        clicks(alex, 11);
        assertEquals("✖ Removed speed.", lastShown(alex));
        assertEquals("absorption", alex.getActivePotionEffects().iterator().next().getType().getKey().getKey());
        assertNull(alex.getOpenInventory().getItem(11));
        clicks(alex, 22);
        assertTrue(alex.getActivePotionEffects().isEmpty());
        // Two effects at 100 each bring 25000 to 24800, so removing effects costs nothing.
        assertEquals(24800, points(alex));

        // The two highest levels have slots too.
        server.use(alex, null);
        // Level 255 is at slot 38 of the level menu, and slot 19 of the duration menu is one
        // minute.
        clicks(alex, 24, 10, 38, 19);
        assertEquals("✦ Applied absorption level 255 for 1 minute! (-100 points)", lastShown(alex));
    }

    @Test
    void catalogKeepsSpawnEggsOutOfFoodAndPotionsOutOfDecoration() {
        assertFalse(CelestialItemCatalog.ITEMS.get(CelestialItemCatalog.Category.FOOD).contains(Material.COW_SPAWN_EGG));
        assertTrue(CelestialItemCatalog.ITEMS.get(CelestialItemCatalog.Category.FOOD).contains(Material.COOKED_BEEF));
        assertFalse(CelestialItemCatalog.ITEMS.get(CelestialItemCatalog.Category.DECORATION).contains(Material.POTION));
        assertTrue(CelestialItemCatalog.ITEMS.get(CelestialItemCatalog.Category.DECORATION).contains(Material.FLOWER_POT));
    }

    @Test
    void itemIsBoughtFromACategoryAtCostTimesAmount() {
        Player alex = opened("Alex");
        clicks(alex, 31, 12); // Weapons
        assertEquals(ITEM_LIST_TITLE, title(alex));
        assertEquals("IRON_SWORD", name(alex, 12));
        clicks(alex, 12, 22); // back to the list
        assertEquals(ITEM_LIST_TITLE, title(alex));
        clicks(alex, 49); // back to the categories
        assertEquals(ITEM_CATEGORY_TITLE, title(alex));
        clicks(alex, 12, 12, 12); // x16
        // Iron swords cost 100 each, so 16 cost 1600.
        assertEquals("✅ Received 16x IRON_SWORD (-1600 points)", lastShown(alex));
        assertEquals(16, count(alex, Material.IRON_SWORD));
        assertEquals(25000 - 1600, points(alex));
    }

    @Test
    void tooFewPointsAreRefusedAndNothingIsGiven() {
        Player alex = opened("Alex");
        // Spending 24990 leaves exactly 10, which the heal still accepts, so a balance equal to
        // the cost is enough.
        plugin.getDivineLeadManager().spendCelestialPoints(alex.getUniqueId(), 24990);
        clicks(alex, 12); // the last 10 points still pay
        assertEquals(0, points(alex));
        alex.setHealth(5);
        // At 0 points the heal is refused and health stays at 5.
        clicks(alex, 12);
        assertEquals("⚠ Not enough Celestial points!", lastShown(alex));
        assertEquals(5.0, alex.getHealth());
        clicks(alex, 14, 19);
        assertEquals("⚠ Not enough points! Need 10.", lastShown(alex));
        // Back to the main menu, then absorption, level 1 and one minute, which needs 100.
        clicks(alex, 49, 24, 10, 19, 19);
        assertEquals("⚠ Not enough Celestial points! Need 100.", lastShown(alex));
        assertTrue(alex.getActivePotionEffects().isEmpty());
        server.use(alex, null);
        // Categories, weapons, arrow and one of it, which needs 15.
        clicks(alex, 31, 12, 10, 11); // one arrow
        assertEquals("⚠ Not enough Celestial points! Need 15.", lastShown(alex));
        // Neither refused purchase delivered anything, dirt from the shop or the arrow.
        assertEquals(0, count(alex, Material.DIRT) + count(alex, Material.ARROW));
    }

    @Test
    void celestialOffStopsMenuSearchAndBeam() {
        Player admin = op("Admin");
        // With the feature off, the lead opens no menu, the search is refused and swapping hands
        // only moves the lead to the off hand.
        command(admin, "quarazo toggle celestial false");
        assertEquals("Celestial Lead features disabled.", lastShown(admin));
        Player alex = opened("Alex");
        assertNull(title(alex));
        command(alex, "quarazo itemsearch stone");
        assertEquals("⚠ Celestial Lead features are currently disabled.", lastShown(alex));
        assertNull(title(alex));
        server.swapHands(alex);
        assertEquals(Material.LEAD, alex.getInventory().getItemInOffHand().getType());
    }

    @Test
    void searchResultsPageAndSell() {
        Player alex = server.join("Alex");
        // Results are paged: 53 goes to the next page and 45 back to the previous one.
        command(alex, "quarazo itemsearch spawn egg");
        assertEquals(ITEM_LIST_TITLE, title(alex));
        assertEquals("ARMADILLO_SPAWN_EGG", name(alex, 10));
        clicks(alex, 53);
        assertEquals("HOGLIN_SPAWN_EGG", name(alex, 10));
        clicks(alex, 45);
        assertEquals("ARMADILLO_SPAWN_EGG", name(alex, 10));
        // Going back from the amount menu returns to the page the item was chosen on.
        clicks(alex, 53, 12, 22); // back from the amount keeps the page
        assertEquals("IRON_GOLEM_SPAWN_EGG", name(alex, 12));
        // Spawn eggs cost 100 each here, so 16 cost 1600.
        clicks(alex, 12, 12); // x16 at 100
        assertEquals("✅ Received 16x IRON_GOLEM_SPAWN_EGG (-1600 points)", lastShown(alex));
        assertEquals(16, count(alex, Material.IRON_GOLEM_SPAWN_EGG));
        assertEquals(25000 - 1600, points(alex));
    }

    @Test
    void searchMatchingNothingIsRefusedAndResultsCloseOnBack() {
        Player alex = server.join("Alex");
        // A search with no match opens no menu, and slot 49 on a results list closes it instead of
        // opening categories.
        command(alex, "quarazo itemsearch zzz");
        assertEquals("⚠ No items matched \"zzz\".", lastShown(alex));
        assertNull(title(alex));
        command(alex, "quarazo itemsearch stone");
        clicks(alex, 49);
        assertNull(title(alex));
    }

    /** Alex at 0.5 64 0.5 looking along +z, eyes at 65.62, with this in the main hand. */
    private Player lookingNorth(ItemStack hand) {
        Player p = server.join("Alex");
        p.getInventory().setItemInMainHand(hand);
        p.teleport(new Location(server.getWorld(), 0.5, 64, 0.5, 0, 0));
        return p;
    }

    @Test
    void fBreaksTheBlockLookedAtAndKeepsTheHands() {
        Player alex = lookingNorth(plugin.getCelestialLeadManager().createCelestialLead());
        // A block 8 blocks ahead at eye level is broken by the swap key, the lead stays in the
        // main hand and the off hand stays empty.
        server.getWorld().getBlockAt(0, 65, 8).setType(Material.STONE);
        server.swapHands(alex);
        assertEquals(Material.AIR, server.getWorld().getBlockAt(0, 65, 8).getType());
        assertTrue(server.getLog().contains("[world] block STONE at 0 65 8 broken"));
        assertEquals(CelestialLeadManager.CelestialTier.CELESTIAL,
                plugin.getCelestialLeadManager().getTier(alex.getInventory().getItemInMainHand()));
        assertEquals(Material.AIR, alex.getInventory().getItemInOffHand().getType());
    }

    @Test
    void fBreaksNothingOutOfReachOrWithoutACelestialLead() {
        Player alex = lookingNorth(plugin.getCelestialLeadManager().createCelestialLead());
        // At 9 blocks ahead the block is past reach and stays, and the lead still doesn't move to
        // the off hand.
        server.getWorld().getBlockAt(0, 65, 9).setType(Material.STONE);
        server.swapHands(alex);
        assertEquals(Material.STONE, server.getWorld().getBlockAt(0, 65, 9).getType());
        assertEquals(Material.AIR, alex.getInventory().getItemInOffHand().getType());

        // A plain lead swaps hands and breaks nothing.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.LEAD));
        server.getWorld().getBlockAt(0, 65, 3).setType(Material.STONE);
        server.swapHands(alex);
        assertEquals(Material.STONE, server.getWorld().getBlockAt(0, 65, 3).getType());
        assertEquals(Material.LEAD, alex.getInventory().getItemInOffHand().getType());
    }
}
