/*
 * Tests taming by feeding and what tamed mobs do afterwards. It covers progress and result
 * messages, the items used, the saved tamedmobs.yml entry, the taming toggle, follow pulling, and
 * a protector pet targeting its owner's attacker. The tame helper feeds until the manager reports
 * the mob tamed, so the tests never depend on how many feeds a mob needs.
 */
package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class TamingTest extends ServerTest {

    /** Feeds the mob its taming item from a fresh stack in the main hand until it is tamed. */
    private Entity tame(Player p, EntityType type) {
        Entity mob = spawn(type);
        p.getInventory().setItemInMainHand(new ItemStack(MobData.getTamingRequirement(type).item(), 64));
        // Stops once the mob is tamed or after 64 uses, the stack's size, so a mob that never
        // tames comes back untamed instead of looping forever.
        for (int i = 0; i < 64 && !plugin.getTamedMobManager().isTamed(mob.getUniqueId()); i++) server.use(p, mob);
        return mob;
    }

    @Test
    void feedingACowWheatTamesItAndSavesIt() {
        Player alex = server.join("Alex");
        Entity cow = spawn(EntityType.COW);
        TamedMobManager tm = plugin.getTamedMobManager();
        alex.getInventory().setItemInMainHand(new ItemStack(Material.WHEAT, 64));

        server.use(alex, cow);
        // The count is looked up by owner and mob after the first feed instead of being
        // hard-coded. The loop then supplies the remaining required - 1 feeds.
        int required = tm.getFeedRequired(alex.getUniqueId(), cow.getUniqueId());
        assertEquals("🍖 Taming COW: 1/" + required, lastShown(alex));
        for (int i = 1; i < required; i++) server.use(alex, cow);

        assertTrue(tm.isTamed(cow.getUniqueId()));
        assertEquals(alex.getUniqueId(), tm.getOwner(cow.getUniqueId()));
        // One item is used per feed, so 64 - required remain.
        assertEquals(64 - required, alex.getInventory().getItemInMainHand().getAmount());
        // Speed prints to two places, and hearts are the health halved with no decimals, so health
        // 24 shows as 12 hearts.
        assertEquals("✅ Tamed COW! ⚡ " + String.format("%.2f", tm.getMobSpeed(cow.getUniqueId()))
                + " | ❤ " + String.format("%.0f", tm.getMobHealth(cow.getUniqueId()) / 2.0) + " hearts | ⬆ Jump "
                + tm.getMobJump(cow.getUniqueId()), lastShown(alex));
        // The file is read without stopping the server, so the owner's list of mob UUIDs under
        // tamed.<owner> is written when taming completes.
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("tamedmobs.yml"))
                .getStringList("tamed." + alex.getUniqueId()).contains(cow.getUniqueId().toString()));

        // A tamed mob is left alone: no wheat used, nothing shown.
        int lines = shown(alex).size();
        server.use(alex, cow);
        assertEquals(64 - required, alex.getInventory().getItemInMainHand().getAmount());
        assertEquals(lines, shown(alex).size());
    }

    @Test
    void wrongItemOrTamingOffDoesNothing() {
        Player alex = op("Alex");
        Entity cow = spawn(EntityType.COW);
        alex.getInventory().setItemInMainHand(new ItemStack(Material.CARROT, 64));
        server.use(alex, cow);
        // Carrot is not the cow's taming item, so none is taken.
        assertEquals(64, alex.getInventory().getItemInMainHand().getAmount());

        command(alex, "quarazo toggle taming false");
        int lines = shown(alex).size();
        alex.getInventory().setItemInMainHand(new ItemStack(Material.WHEAT, 64));
        server.use(alex, cow);
        assertEquals(64, alex.getInventory().getItemInMainHand().getAmount());
        assertEquals(lines, shown(alex).size());
        // With taming off, feeding wheat takes no item, shows no line, and starts no taming in
        // progress.
        assertFalse(plugin.getTamedMobManager().isBeingTamed(alex.getUniqueId(), cow.getUniqueId()));
    }

    @Test
    void followPullsAFarPetTowardItsOwnerOnlyWhenOn() {
        Player alex = server.join("Alex");
        Entity cow = tame(alex, EntityType.COW);
        cow.teleport(alex.getLocation().add(10, 0, 0));

        server.tick(20);
        // Follow starts off, so 20 ticks leave the cow that is 10 blocks away unmoved.
        assertEquals(0, cow.getVelocity().getX());

        command(alex, "quarazo tamed follow on");
        server.tick(20);
        // The owner stands at a smaller x, so a negative x velocity points toward the owner.
        assertTrue(cow.getVelocity().getX() < 0, "pulled toward Alex: " + cow.getVelocity());

        // Within a few blocks it is not pulled.
        cow.setVelocity(new Vector(0, 0, 0));
        cow.teleport(alex.getLocation().add(2, 0, 0));
        server.tick(20);
        // Velocity was zeroed before the move, so any x velocity here would come from a fresh
        // pull.
        assertEquals(0, cow.getVelocity().getX());
    }

    @Test
    void protectorPetTargetsItsOwnersAttacker() {
        Player alex = server.join("Alex");
        Mob wolf = (Mob) tame(alex, EntityType.WOLF);
        Mob cow = (Mob) tame(alex, EntityType.COW);
        Entity zombie = spawn(EntityType.ZOMBIE);

        server.damage(alex, DamageCause.ENTITY_ATTACK, 2, zombie);
        assertEquals(zombie, wolf.getTarget());
        // Only the wolf takes the zombie as its target; the cow, tamed the same way, stays without
        // one.
        assertNull(cow.getTarget());
    }
}
