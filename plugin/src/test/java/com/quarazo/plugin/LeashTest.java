package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.quarazo.plugin.LeadManager.LeadTier;

/**
 * Covers how leashes behave. Plain leads are used up and dropped back on unleashing, and without
 * multileash a new leash releases the previous one. The file also checks glow, breaking past ten
 * blocks, damage protection by lead tier, Flower Lead regeneration and the one-time Divine Tamer
 * announcement. count tallies server-log lines that contain a substring, which is how drops,
 * broadcasts and titles are counted. hurts deals 2 damage and compares health before and after.
 */
class LeashTest extends ServerTest {

    /**
     * Every mob is a cow; the names pig and sheep in the tests are only labels.
     */
    private LivingEntity mob() { return (LivingEntity) spawn(EntityType.COW); }

    /** Leashes the mob holding a lead of that tier; NORMAL is a plain lead. */
    private void leash(Player p, LivingEntity mob, LeadTier tier) {
        // NORMAL means a vanilla lead item, not one made by createLead.
        p.getInventory().setItemInMainHand(tier == LeadTier.NORMAL ? new ItemStack(Material.LEAD) : plugin.getLeadManager().createLead(tier));
        server.use(p, mob);
    }

    /**
     * Uses substring matching, so "[world] dropped" counts drops of any item.
     */
    private long count(String text) { return server.getLog().stream().filter(l -> l.contains(text)).count(); }

    /** Takes damage of that cause and says whether any was taken. */
    private boolean hurts(LivingEntity mob, DamageCause cause) {
        double before = mob.getHealth();
        server.damage(mob, cause, 2, null);
        // Returns false when the 2 damage left health unchanged, for example because the damage
        // was cancelled.
        return mob.getHealth() < before;
    }

    /**
     * Moves the mob to x=15, y=64, z=0, more than ten blocks from the origin.
     */
    private void moveAway(LivingEntity mob) { mob.teleport(new Location(server.getWorld(), 15, 64, 0)); }

    @Test
    void normalLeadIsUsedUpAndUnleashingDropsIt() {
        Player alex = server.join("Alex");
        LivingEntity cow = mob();
        alex.getInventory().setItemInMainHand(new ItemStack(Material.LEAD, 2));

        server.use(alex, cow);
        assertEquals("🐾 Leashed COW!", lastShown(alex));
        assertSame(alex, cow.getLeashHolder());
        // Of the two leads, one is used up by the leash.
        assertEquals("1x LEAD", alex.getInventory().getItemInMainHand().toString());

        server.use(alex, cow);
        assertEquals("🔓 Unleashed COW!", lastShown(alex));
        assertFalse(cow.isLeashed());
        // Unleashing gives the lead back as a single item dropped in the world.
        assertEquals(1, count("[world] dropped 1x LEAD"));
    }

    @Test
    void withoutMultiLeashASecondLeashReleasesTheFirst() {
        Player alex = op("Alex");
        LivingEntity cow = mob(), pig = mob(), sheep = mob();
        leash(alex, cow, LeadTier.NORMAL);
        // A single plain lead is used up, which leaves the hand empty.
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
        leash(alex, pig, LeadTier.NORMAL);
        assertFalse(cow.isLeashed());
        assertTrue(pig.isLeashed());
        // Without multileash, leashing the pig releases the cow and drops its lead.
        assertEquals(1, count("[world] dropped 1x LEAD"));

        command(alex, "quarazo toggle multileash true");
        leash(alex, sheep, LeadTier.NORMAL);
        // With multileash on, the pig and sheep stay leashed together.
        assertTrue(pig.isLeashed() && sheep.isLeashed());
    }

    @Test
    void releasingAMobClearsItsGlowAndForgetsItForWhoeverHeldIt() {
        Player alex = op("Alex"), bea = server.join("Bea");
        command(alex, "quarazo toggle glow true");
        LivingEntity cow = mob(), pig = mob(), sheep = mob();
        leash(alex, cow, LeadTier.NORMAL);
        leash(alex, sheep, LeadTier.NORMAL);
        // The cow was released when the sheep was leashed, so its glow is gone; only the current
        // leash glows.
        assertFalse(cow.isGlowing());
        assertTrue(sheep.isGlowing());

        // Bea releases Alex's sheep and leashes it herself; Alex's next leash leaves it with her.
        server.use(bea, sheep);
        assertFalse(sheep.isGlowing());
        leash(bea, sheep, LeadTier.NORMAL);
        leash(alex, pig, LeadTier.NORMAL);
        assertSame(bea, sheep.getLeashHolder());
        // There are 2 drops: one when the cow was released and one when Bea unleashed the sheep.
        // Alex's pig leash releases nothing, because the sheep no longer counts as his.
        assertEquals(2, count("[world] dropped 1x LEAD"));
    }

    @Test
    void leashBreakHoldsOrBreaksPastTenBlocksButNeverADiamondLead() {
        Player alex = op("Alex");
        // Multileash keeps both the cow and the pig leashed at once.
        command(alex, "quarazo toggle multileash true");
        LivingEntity cow = mob(), pig = mob(), sheep = mob();
        leash(alex, cow, LeadTier.NORMAL);
        leash(alex, pig, LeadTier.DIAMOND);
        moveAway(cow);
        moveAway(pig);
        server.tick(1);
        // With leashbreak off, distance does not break the plain leash.
        assertTrue(cow.isLeashed());

        command(alex, "quarazo toggle leashbreak true");
        server.tick(1);
        assertFalse(cow.isLeashed());
        assertTrue(pig.isLeashed());
        // Only the plain lead broke and dropped; the DIAMOND lead holds at the same distance.
        assertEquals(1, count("[world] dropped"));

        // The broken leash is forgotten: releasing on the next leash drops no second lead.
        command(alex, "quarazo toggle multileash false");
        // Turning multileash off makes the new leash release the pig, which is the only leash
        // still tracked.
        leash(alex, sheep, LeadTier.NORMAL);
        assertFalse(pig.isLeashed());
        assertEquals(1, count("[world] dropped"));
    }

    @Test
    void leadTierAndFallDamageSettingDecideTheDamageALeashedMobTakes() {
        Player alex = op("Alex");
        // Multileash keeps all four mobs leashed at once.
        command(alex, "quarazo toggle multileash true");
        LivingEntity normal = mob(), diamond = mob(), netherite = mob(), heavenly = mob(), loose = mob();
        leash(alex, normal, LeadTier.NORMAL);
        leash(alex, diamond, LeadTier.DIAMOND);
        leash(alex, netherite, LeadTier.NETHERITE);
        leash(alex, heavenly, LeadTier.HEAVENLY);

        // While falldamage is off, a mob on a plain lead takes no fall damage.
        assertFalse(hurts(normal, DamageCause.FALL));
        command(alex, "quarazo toggle falldamage true");
        assertTrue(hurts(normal, DamageCause.FALL));
        // A mob with no leash takes fire damage whatever the settings.
        assertTrue(hurts(loose, DamageCause.FIRE));

        // The DIAMOND lead blocks fall damage even with falldamage on, but not fire. NETHERITE
        // blocks fire, and HEAVENLY blocks entity attacks.
        assertFalse(hurts(diamond, DamageCause.FALL));
        assertTrue(hurts(diamond, DamageCause.FIRE));
        assertFalse(hurts(netherite, DamageCause.FIRE));
        assertFalse(hurts(heavenly, DamageCause.ENTITY_ATTACK));

        // A tiered lead stays in the hand, so unleashing drops nothing.
        assertEquals(LeadTier.HEAVENLY, plugin.getLeadManager().getTier(alex.getInventory().getItemInMainHand()));
        server.use(alex, heavenly);
        assertEquals(0, count("[world] dropped"));
    }

    @Test
    void flowerLeadKeepsRegenerationAndGlowWhileLeashed() {
        Player alex = server.join("Alex");
        LivingEntity cow = mob(), pig = mob();
        leash(alex, cow, LeadTier.FLOWER);
        // The Flower Lead makes the mob glow as soon as it is leashed.
        assertTrue(cow.isGlowing());
        server.tick(200);
        // After 200 ticks the mob has Regeneration with amplifier 1.
        assertEquals(1, cow.getPotionEffect(PotionEffectType.REGENERATION).getAmplifier());

        server.use(alex, cow);
        server.tick(200);
        // Once unleashed, the regeneration is not renewed and has worn off 200 ticks later.
        assertFalse(cow.hasPotionEffect(PotionEffectType.REGENERATION));

        leash(alex, pig, LeadTier.NORMAL);
        server.tick(80);
        // A plain lead gives neither glow nor regeneration.
        assertFalse(pig.isGlowing() || pig.hasPotionEffect(PotionEffectType.REGENERATION));
    }

    @Test
    void divineLeadAnnouncesDivineTamerOnce() {
        Player alex = server.join("Alex");
        leash(alex, mob(), LeadTier.DIVINE);
        assertEquals(1, count("[broadcast] ✦ Alex has crafted the Divine Lead and achieved \"Divine Tamer\" status! ✦"));
        assertEquals(1, count("[Alex title] ✦ DIVINE TAMER ✦ | You have mastered QuaraZo!"));
        // The announcement is counted as one broadcast, one title and five firework rockets, and
        // the player glows.
        assertEquals(5, count(" FIREWORK_ROCKET "));
        assertTrue(alex.isGlowing());

        leash(alex, mob(), LeadTier.DIVINE);
        // A second Divine leash by the same player repeats neither the broadcast nor the title.
        assertEquals(1, count("[broadcast]"));
        assertEquals(1, count("[Alex title]"));
    }
}
