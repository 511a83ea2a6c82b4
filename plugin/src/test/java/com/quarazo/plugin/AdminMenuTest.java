/*
 * Drives the admin GUI through simulated clicks on a test server and checks what each button
 * changes in the world, in players and in the saved config files. Each of the three tests makes an
 * op, opens the main menu with "quarazo toggle gui", then clicks fixed slot numbers and asserts
 * the open title, the resulting state and the last message shown. Slot numbers are the only link
 * between a test and a button, so moving a button in the menus breaks these tests.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class AdminMenuTest extends ServerTest {

    /**
     * Left-clicks a slot of the player's open view through the test server.
     */
    private void click(Player p, int slot) {
        server.click(p, slot, false);
    }

    private String title(Player p) {
        return p.getOpenInventory().getTitle();
    }

    /** The slot of the named player's head in the open menu. */
    private int headSlot(Player admin, String name) {
        // Only the top inventory is searched, so heads in the player's own inventory below are
        // never matched. Names are compared with colors stripped, and -1 comes back when no head
        // matches.
        Inventory top = admin.getOpenInventory().getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack s = top.getItem(i);
            if (s != null && s.getType() == Material.PLAYER_HEAD
                    && ChatColor.stripColor(s.getItemMeta().getDisplayName()).equals(name)) return i;
        }
        return -1;
    }

    @Test
    void mainMenuButtonsChangeWorldAndPlayer() {
        Player alex = op("Alex");
        World world = server.getWorld();
        command(alex, "quarazo toggle gui");
        assertEquals(AdminGUI.MAIN_MENU_TITLE, title(alex));

        // Every click is cancelled, even on the player's own slots below the menu.
        InventoryClickEvent own = new InventoryClickEvent(alex.getOpenInventory(), alex, 60, false);
        // Raw slot 60 lies past the 54 menu slots, so it is in the player's own inventory.
        server.getPluginManager().callEvent(own);
        assertTrue(own.isCancelled());

        // Slot 14 opens the time menu, where 16 sets midnight, 18000 ticks, and the menu stays
        // open until 22 goes back.
        click(alex, 14); click(alex, 16);
        assertEquals(AdminGUI.TIME_MENU_TITLE, title(alex));
        assertEquals(18000, world.getTime());
        assertEquals("🌙 Time set to Midnight!", lastShown(alex));
        click(alex, 22);
        assertEquals(AdminGUI.MAIN_MENU_TITLE, title(alex));

        // Slot 16 opens weather: 15 starts a thunderstorm and 11 clears both storm and thunder.
        click(alex, 16); click(alex, 15);
        assertTrue(world.hasStorm() && world.isThundering());
        click(alex, 11);
        assertFalse(world.hasStorm() || world.isThundering());
        click(alex, 22);

        // Slot 10 leads to a menu whose slot 14 sets the tick rate to 40.
        click(alex, 10); click(alex, 14);
        assertEquals(40f, server.getServerTickManager().getTickRate());
        click(alex, 22);

        click(alex, 28); click(alex, 12);
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        click(alex, 22);

        // Health and food start low so that slot 32 refilling both to 20 is visible.
        alex.setHealth(3);
        alex.setFoodLevel(2);
        click(alex, 32);
        assertEquals(20.0, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        assertEquals(20f, alex.getSaturation());

        click(alex, 42);
        assertFalse(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));

        // Two zombies and a cow: only the untamed zombie is hostile and not a pet, so slot 40
        // removes exactly one.
        Entity wild = spawn(EntityType.ZOMBIE);
        Entity pet = spawn(EntityType.ZOMBIE);
        Entity cow = spawn(EntityType.COW);
        plugin.getTamedMobManager().completeTameDirectly(alex.getUniqueId(), pet.getUniqueId(), 0.3, 20, 0);
        click(alex, 40);
        assertTrue(wild.isDead());
        assertFalse(pet.isDead() || cow.isDead());
        assertEquals("💥 Removed 1 hostile mobs!", lastShown(alex));

        // Slot 52 closes the menu, leaving no open view in this test server.
        click(alex, 52);
        assertNull(alex.getOpenInventory());
    }

    @Test
    void playerActionsNeedASelectedOnlinePlayer() {
        Player alex = op("Alex");
        Player bob = server.join("Bob");
        command(alex, "quarazo toggle gui");
        click(alex, 30);
        assertEquals(AdminGUI.PLAYER_MENU_TITLE, title(alex));

        // Nothing is selected yet, so the op action only warns and Bob stays a normal player.
        click(alex, 37);
        assertEquals("⚠ Select a player head first!", lastShown(alex));
        assertFalse(bob.isOp());

        // After Bob's head is chosen, 37 ops him and 41 feeds only him, while Alex's food stays at
        // 3.
        click(alex, headSlot(alex, "Bob"));
        bob.setFoodLevel(3);
        alex.setFoodLevel(3);
        click(alex, 37);
        click(alex, 41);
        assertTrue(bob.isOp());
        assertEquals(20, bob.getFoodLevel());
        assertEquals(3, alex.getFoodLevel());

        // Slot 44 takes Bob offline and the name can't join again; the action on slot 40 then
        // reports him as not online.
        click(alex, 44);
        assertNull(server.getPlayerExact("Bob"));
        assertNull(server.join("Bob"));
        click(alex, 40);
        assertEquals("⚠ That player isn't online.", lastShown(alex));
    }

    @Test
    void leashMenuFlipsServerSettingAndPerPlayerOverride() {
        Player alex = op("Alex");
        Player bob = server.join("Bob");
        command(alex, "quarazo toggle gui");
        // Slot 38 opens the leash menu and 12 flips the server-wide fall damage to on, which is
        // also written to config.yml.
        click(alex, 38);
        click(alex, 12);
        assertTrue(plugin.isFallDamage());
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("server.falldamage"));
        assertEquals(AdminGUI.LEASH_MENU_TITLE, title(alex));
        assertTrue(alex.getOpenInventory().getTopInventory().getItem(12).toString().contains("● ON"));

        click(alex, 30);
        // Choosing Bob's head opens his 27-slot override menu, where 12 and 11 write only his
        // entries in playerdata.yml.
        click(alex, headSlot(alex, "Bob"));
        assertEquals(27, alex.getOpenInventory().getTopInventory().getSize());
        click(alex, 12);
        click(alex, 11);
        String path = "players." + bob.getUniqueId() + ".";
        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"));
        assertTrue(data.getBoolean(path + "glow"));
        // The default of true means a missing key fails here, so the value must have been written
        // as false.
        assertFalse(data.getBoolean(path + "falldamage", true));
        assertFalse(plugin.isGlow());
        assertTrue(plugin.isFallDamage());
        assertFalse(plugin.hasPlayerOverride(alex.getUniqueId(), "glow"));
        assertTrue(alex.getOpenInventory().getTopInventory().getItem(12).toString().contains("● ON"));

        // Slot 22 returns to the full 54-slot leash menu.
        click(alex, 22);
        assertEquals(54, alex.getOpenInventory().getTopInventory().getSize());
    }
}
