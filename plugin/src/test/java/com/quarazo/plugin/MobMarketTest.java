package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/**
 * Covers the mob market. A seller picks a tamed mob from the sell menu and types the price in
 * chat; the listing is saved to mobshop.yml and shown to other players. A buyer's purchase gives a
 * spawn egg and untames the mob from the seller. Using the egg spawns a pet tamed to the buyer
 * with the seller's stored stats. sellPig drives the menus by slot, and listingId reads the
 * quarazo:listing_id tag that each listing item carries.
 */
class MobMarketTest extends ServerTest {

    /** Alex tames a pig, and lists it through the market menus at the price typed; returns the pig. */
    private Entity sellPig(Player alex, String price) {
        Entity pig = spawn(EntityType.PIG);
        // The pig is tamed with speed 0.3, health 14.0 and jump 1; the buyer's pet is expected to
        // keep these values.
        plugin.getTamedMobManager().completeTameDirectly(alex.getUniqueId(), pig.getUniqueId(), 0.3, 14.0, 1);
        command(alex, "quarazo shop");
        // Slot 37 of the shop opens the sell menu, and slot 10 picks Alex's first pet.
        server.click(alex, 37, false);
        assertEquals(MobShop.SELL_TITLE, alex.getOpenInventory().getTitle());
        server.click(alex, 10, false);
        assertNull(alex.getOpenInventory());
        assertEquals("💰 Type the price for your PIG in chat:", lastShown(alex));
        // While the sale is pending, Alex's next chat line is taken as the price.
        server.chat(alex, price);
        return pig;
    }

    private String listingId(Player p, int slot) {
        ItemStack item = p.getOpenInventory().getItem(slot);
        // Returns null for an empty slot.
        return item == null ? null : item.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey("quarazo", "listing_id"), PersistentDataType.STRING);
    }

    @Test
    void sellAtTypedPriceShowsInMarketsAndFile() {
        Player alex = server.join("Alex"), bea = server.join("Bea");
        Entity pig = sellPig(alex, "cheap");

        // Not a number, or not positive: refused, not broadcast, the sale stays pending.
        server.chat(alex, "-5");
        // Two warnings are expected, one for "cheap" and one for "-5".
        assertEquals(2, shown(alex).stream().filter("⚠ The price must be a positive number! Type it again:"::equals).count());
        // Refused prices are not passed on as public chat.
        assertTrue(server.getLog().stream().noneMatch(l -> l.startsWith("[broadcast]")));

        server.chat(alex, "25");
        assertTrue(server.getLog().stream().noneMatch(l -> l.startsWith("[broadcast]")));
        // The listing ID is taken from the end of the confirmation message.
        String id = lastShown(alex).replaceAll(".*Listing ID: ", "");
        // The price is stored as a double, so 25 is shown as 25.0.
        assertEquals("✅ Your PIG is listed for 25.0 coins! Listing ID: " + id, lastShown(alex));
        MobShop.ShopListing l = plugin.getMobShop().getListing(id);
        assertEquals(pig.getUniqueId(), l.mobUUID());
        assertEquals(25.0, l.price());

        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile("mobshop.yml"));
        assertEquals("Alex", yml.getString("listings." + id + ".sellerName"));
        assertEquals(25.0, yml.getDouble("listings." + id + ".price"));

        // The sale is over: the next line is ordinary chat.
        server.chat(alex, "30");
        assertTrue(server.getLog().contains("[broadcast] <Alex> 30"));

        command(bea, "quarazo shop");
        // Other players see the listing in the first market slot.
        assertEquals(id, listingId(bea, 10));
        command(alex, "quarazo shop");
        // Alex's own listing is hidden from his market view; slot 40 opens his own listings
        // instead.
        assertNull(listingId(alex, 10));
        server.click(alex, 40, false);
        assertEquals(MobShop.LISTING_TITLE, alex.getOpenInventory().getTitle());
        assertEquals(id, listingId(alex, 10));
        // Clicks in the market menus are cancelled, so nothing can be taken out.
        InventoryClickEvent click = new InventoryClickEvent(alex.getOpenInventory(), alex, 10, false);
        server.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
    }

    @Test
    void buyGivesEggUntamesSellerAndReleaseTamesToBuyer() {
        Player alex = server.join("Alex"), bea = server.join("Bea");
        Entity pig = sellPig(alex, "25");
        TamedMobManager tamed = plugin.getTamedMobManager();

        command(bea, "quarazo shop");
        server.click(bea, 10, false);
        // The purchase message is not the last one shown to Bea, so this checks that it appears
        // anywhere in her messages.
        assertTrue(shown(bea).contains("✅ You bought a PIG for 25.0 coins! Right-click the egg to release it."));
        assertEquals("💰 Bea bought your PIG for 25.0 coins!", lastShown(alex));
        assertEquals(MobShop.SHOP_TITLE, bea.getOpenInventory().getTitle());
        // The sold listing is gone, and the refreshed shop shows nothing in slot 10.
        assertNull(listingId(bea, 10));
        // Buying untames the pig from the seller at once, before the egg is used.
        assertFalse(tamed.isTamed(pig.getUniqueId()));
        assertTrue(tamed.getTamedMobs(alex.getUniqueId()).isEmpty());

        ItemStack egg = bea.getInventory().getItem(0);
        assertEquals("PIG_SPAWN_EGG", egg.getType().name());
        // Slot 43 closes the shop.
        server.click(bea, 43, false);
        assertNull(bea.getOpenInventory());

        // Using the egg in the air spawns the mob, uses up the egg and tames the mob to Bea.
        server.use(bea, null);
        assertEquals("🐾 Released your tamed PIG!", lastShown(bea));
        assertNull(bea.getInventory().getItem(0));
        assertEquals(1, tamed.getTamedMobs(bea.getUniqueId()).size());
        UUID id = tamed.getTamedMobs(bea.getUniqueId()).iterator().next();
        LivingEntity mob = (LivingEntity) server.getEntity(id);
        assertEquals(EntityType.PIG, mob.getType());
        assertEquals(bea.getUniqueId(), tamed.getOwner(id));
        // The stored stats and the live attributes both match the seller's 0.3 speed and 14.0
        // health.
        assertEquals(0.3, tamed.getMobSpeed(id));
        assertEquals(14.0, tamed.getMobHealth(id));
        assertEquals(0.3, mob.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue());
        assertEquals(14.0, mob.getAttribute(Attribute.MAX_HEALTH).getBaseValue());

        // An empty hand releases nothing more.
        server.use(bea, null);
        assertEquals(1, tamed.getTamedMobs(bea.getUniqueId()).size());
    }

    @Test
    void eggThatDoesNotFitIsDroppedAndAMobThatIsGoneIsNotOffered() {
        Player alex = server.join("Alex"), bea = server.join("Bea");
        sellPig(alex, "25");
        // All 36 storage slots are full, so the egg cannot be added.
        for (int s = 0; s < 36; s++) bea.getInventory().setItem(s, new ItemStack(org.bukkit.Material.DIRT, 64));
        command(bea, "quarazo shop");
        server.click(bea, 10, false);
        // The egg keeps its custom name when dropped.
        assertTrue(server.getLog().stream().anyMatch(l -> l.startsWith("[world] dropped 1x PIG_SPAWN_EGG \"🥚 Tamed PIG\"")));

        // The cow is tamed and then removed, so it is still Alex's pet but has no loaded entity;
        // the pig was already sold.
        Entity cow = spawn(EntityType.COW);
        plugin.getTamedMobManager().completeTameDirectly(alex.getUniqueId(), cow.getUniqueId(), 0.2, 10.0, 0);
        cow.remove();
        command(alex, "quarazo shop");
        server.click(alex, 37, false);
        // A pet with no loaded entity is not offered for sale, and the empty menu shows a barrier
        // in slot 22.
        assertNull(alex.getOpenInventory().getItem(10));
        assertEquals(org.bukkit.Material.BARRIER, alex.getOpenInventory().getItem(22).getType());
    }

    @Test
    void shiftClickRemovesOwnListing() {
        Player alex = server.join("Alex");
        sellPig(alex, "25");
        command(alex, "quarazo shop");
        server.click(alex, 40, false);
        String id = listingId(alex, 10);

        // A plain click on one's own listing leaves it in place.
        server.click(alex, 10, false);
        assertNotNull(plugin.getMobShop().getListing(id));
        // A shift-click removes the listing, refreshes the same menu and deletes its entry from
        // mobshop.yml.
        server.click(alex, 10, true);
        assertEquals("✅ Listing " + id + " removed!", lastShown(alex));
        assertNull(plugin.getMobShop().getListing(id));
        assertEquals(MobShop.LISTING_TITLE, alex.getOpenInventory().getTitle());
        assertNull(listingId(alex, 10));
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("mobshop.yml")).contains("listings." + id));
    }

    @Test
    void cannotBuyOwnListing() {
        // The market hides one's own listings, so this branch is reached only by calling purchase.
        Player alex = server.join("Alex");
        Entity pig = sellPig(alex, "25");
        String id = lastShown(alex).replaceAll(".*Listing ID: ", "");
        // purchase returns false for the seller's own listing.
        assertFalse(plugin.getMobShop().purchase(alex, id));
        assertEquals("⚠ You can't buy your own mob!", lastShown(alex));
        // The refused purchase keeps the listing, leaves the pig tamed and gives no egg.
        assertNotNull(plugin.getMobShop().getListing(id));
        assertTrue(plugin.getTamedMobManager().isTamed(pig.getUniqueId()));
        assertNull(alex.getInventory().getItem(0));
    }
}
