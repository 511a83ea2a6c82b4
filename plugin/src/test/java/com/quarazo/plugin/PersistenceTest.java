/*
 * Checks that state set through the plug-in's managers and commands is read back after restart,
 * which stops the server and loads the plug-in anew on the same temporary folder. It covers tamed
 * stats and names, the follow flag, divine points, a player's override, the global toggles, and
 * shop listings with their removal and ratings.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerTest {

    private UUID tame(Player owner) {
        UUID mob = spawn(EntityType.COW).getUniqueId();
        plugin.getTamedMobManager().completeTameDirectly(owner.getUniqueId(), mob, 0.3, 24.0, 1);
        return mob;
    }

    @Test
    void savedStateSurvivesRestart() throws Exception {
        Player alex = op("Alex");
        UUID a = alex.getUniqueId();
        UUID cow = tame(alex);
        plugin.getTamedMobManager().setMobName(cow, "Bessie");
        command(alex, "quarazo tamed follow on");
        assertTrue(plugin.getDivineLeadManager().spendPoints(a, 500));
        plugin.setPlayerSetting(a, "glow", true);
        command(alex, "quarazo toggle leashbreak true");
        command(alex, "quarazo toggle flight false");
        String id = plugin.getMobShop().addListing(alex, cow, EntityType.COW, 150.0);

        restart();
        // Managers are fetched again because restart replaces the plugin field. Objects taken
        // before the restart belong to the stopped instance.
        TamedMobManager tamed = plugin.getTamedMobManager();
        assertEquals(a, tamed.getOwner(cow));
        assertEquals(0.3, tamed.getMobSpeed(cow));
        assertEquals(24.0, tamed.getMobHealth(cow));
        assertEquals(1, tamed.getMobJump(cow));
        assertEquals("Bessie", tamed.getMobName(cow));
        // Follow is only written by the save at stop.
        assertTrue(tamed.isFollowEnabled(a));
        // 9500 means the account began at 10000 and the 500 spent above was saved.
        assertEquals(9500, plugin.getDivineLeadManager().getPoints(a));
        // Both the override flag and its value must come back.
        assertTrue(plugin.hasPlayerOverride(a, "glow"));
        assertTrue(plugin.getPlayerSetting(a, "glow"));
        assertTrue(plugin.isLeashBreak());
        assertFalse(plugin.isFlightEnabled());
        MobShop.ShopListing l = plugin.getMobShop().getListing(id);
        assertEquals(a, l.sellerUUID());
        assertEquals(cow, l.mobUUID());
        assertEquals(150.0, l.price());
        // The listing's speed of 0.3 is the mob's tamed speed. addListing was given only the
        // price, not the stats.
        assertEquals(0.3, l.speed());
    }

    @Test
    void untamingAndRemovedListingStayGoneAfterRestart() throws Exception {
        Player alex = op("Alex");
        UUID kept = tame(alex);
        UUID freed = tame(alex);
        String id = plugin.getMobShop().addListing(alex, kept, EntityType.COW, 10.0);
        // untame takes the first eight characters of the mob's UUID as its id.
        command(alex, "quarazo tamed untame " + freed.toString().substring(0, 8));
        assertTrue(plugin.getMobShop().removeListing(id, alex.getUniqueId()));

        restart();
        assertFalse(plugin.getTamedMobManager().isTamed(freed));
        assertEquals(alex.getUniqueId(), plugin.getTamedMobManager().getOwner(kept));
        // A listing removed by its seller must not be reloaded from the saved data.
        assertNull(plugin.getMobShop().getListing(id));
    }

    @Test
    void rateListingKeepsRunningAverage() throws Exception {
        Player alex = op("Alex");
        MobShop shop = plugin.getMobShop();
        String id = shop.addListing(alex, tame(alex), EntityType.COW, 10.0);
        // A new listing starts at rating 3 with no reviews counted.
        assertEquals(3, shop.getListing(id).rating());
        assertEquals(0, shop.getListing(id).ratingCount());

        // The first review replaces the starting 3; 5 then 2 average 3.5, rounded up.
        shop.rateListing(id, 5);
        assertEquals(5, shop.getListing(id).rating());
        shop.rateListing(id, 2);
        assertEquals(4, shop.getListing(id).rating());
        assertEquals(2, shop.getListing(id).ratingCount());

        restart();
        assertEquals(4, plugin.getMobShop().getListing(id).rating());
        assertEquals(2, plugin.getMobShop().getListing(id).ratingCount());
    }
}
