package com.quarazo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class MountTest extends ServerTest {

    /** A mob of that type tamed by the owner with speed 0.2 and health 20. */
    private LivingEntity tamed(Player owner, EntityType type) {
        LivingEntity mob = (LivingEntity) spawn(type);
        // The arguments after the two UUIDs are speed, health and jump. They are the source of the
        // base 0.2 and 20 that the mount tests check against.
        plugin.getTamedMobManager().completeTameDirectly(owner.getUniqueId(), mob.getUniqueId(), 0.2, 20, 0);
        return mob;
    }

    private String lastActionBar(Player p) {
        String prefix = "[" + p.getName() + " action bar] ";
        // Action-bar lines carry their own prefix, so shown() never returns them. The reduce
        // ignores the accumulator and keeps the last match without its prefix, or "" when there is
        // none.
        return server.getLog().stream().filter(l -> l.startsWith(prefix)).reduce("", (a, b) -> b.substring(prefix.length()));
    }

    private double speed(LivingEntity mob) { return mob.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue(); }

    @Test
    void ownerMountsWithEmptyHandSeesActionBarAndDismounts() {
        Player alex = server.join("Alex");
        LivingEntity horse = tamed(alex, EntityType.HORSE);

        server.use(alex, horse);
        assertEquals("🐎 Mounted HORSE!", lastShown(alex));
        assertSame(horse, alex.getVehicle());
        server.tick(1);
        // The bar is read after one tick. Here 10❤ is the stored health 20 shown as hearts, and ⚡
        // 0.20 is the stored speed to two places.
        assertEquals("🐎 HORSE  | ██████████ 10❤ | ⚡ 0.20", lastActionBar(alex));

        server.use(alex, horse);
        assertEquals("🐎 Dismounted HORSE!", lastShown(alex));
        assertNull(alex.getVehicle());
    }

    @Test
    void diamondSaddleRaisesSpeedAndHealthWhileRiddenAndDismountPutsThemBack() {
        Player alex = server.join("Alex");
        LivingEntity horse = tamed(alex, EntityType.HORSE);
        alex.getInventory().setItemInMainHand(plugin.getSaddleManager().createSaddle(SaddleManager.SaddleTier.DIAMOND));

        server.use(alex, horse);
        assertEquals("🐎 Mounted HORSE with Diamond Saddle!", lastShown(alex));
        // With the diamond saddle, speed 0.2 becomes 0.23, max health 20 becomes 23, and jump
        // boost amplifier 0 is applied. Dismounting below restores all three.
        assertEquals(0.23, speed(horse), 1e-9);
        assertEquals(23.0, horse.getMaxHealth(), 1e-9);
        assertEquals(0, horse.getPotionEffect(PotionEffectType.JUMP_BOOST).getAmplifier());
        server.tick(1);
        assertTrue(lastActionBar(alex).startsWith("🐎 HORSE [Diamond Saddle]  | "), lastActionBar(alex));

        server.use(alex, horse);
        assertNull(alex.getVehicle());
        assertEquals(0.2, speed(horse), 1e-9);
        assertEquals(20.0, horse.getMaxHealth(), 1e-9);
        assertNull(horse.getPotionEffect(PotionEffectType.JUMP_BOOST));
    }

    @Test
    void onlyTheOwnersEmptyHandOrSaddleMountsATamedMob() {
        Player alex = server.join("Alex"), bo = server.join("Bo");
        LivingEntity horse = tamed(alex, EntityType.HORSE);
        LivingEntity wild = (LivingEntity) spawn(EntityType.HORSE);

        server.use(bo, horse);
        assertEquals("⚠ You don't own this mob!", lastShown(bo));
        server.use(alex, wild);
        alex.getInventory().setItemInMainHand(new ItemStack(Material.DIRT));
        server.use(alex, horse);
        assertTrue(horse.getPassengers().isEmpty() && wild.getPassengers().isEmpty());
        assertTrue(shown(alex).isEmpty());
        // The refused uses never applied the stored 0.2, so the horse still has the spawn default
        // of 0.25. The tierless-saddle mount below sets it to 0.2.
        assertEquals(0.25, speed(horse), 1e-9);

        // A saddle without a tier mounts on base stats.
        alex.getInventory().setItemInMainHand(new ItemStack(Material.SADDLE));
        server.use(alex, horse);
        assertEquals("🐎 Mounted HORSE!", lastShown(alex));
        assertEquals(0.2, speed(horse), 1e-9);
    }

    @Test
    void flyingMountClimbsDescendsOrHoldsByPitchWhileForwardIsHeld() {
        Player alex = server.join("Alex");
        LivingEntity bee = tamed(alex, EntityType.BEE);
        server.use(alex, bee);
        assertFalse(bee.hasGravity());

        double[] expected = {0.3, -0.3, 0};
        float[] pitches = {-30, 30, 5};
        for (int i = 0; i < 3; i++) {
            alex.teleport(new Location(server.getWorld(), 0, 70, 0, 0, pitches[i]));
            server.pressForward(alex);
            // Negative pitch looks up. At -30 the mob climbs at 0.3, at 30 it descends at 0.3, and
            // at 5, near level, it holds its height. The rate is fixed rather than following the
            // pitch's sine.
            assertEquals(expected[i], bee.getVelocity().getY(), 1e-9, "pitch " + pitches[i]);
        }
        // Forward is still held: looking down is followed with no new input.
        alex.teleport(new Location(server.getWorld(), 0, 70, 0, 0, 30));
        server.tick(1);
        assertEquals(-0.3, bee.getVelocity().getY(), 1e-9);

        server.use(alex, bee);
        assertTrue(bee.hasGravity());
    }

    @Test
    void nonFlyingMountIsUntouchedByPitch() {
        Player alex = server.join("Alex");
        LivingEntity horse = tamed(alex, EntityType.HORSE);
        server.use(alex, horse);
        assertTrue(horse.hasGravity());

        alex.teleport(new Location(server.getWorld(), 0, 70, 0, 0, -60));
        server.pressForward(alex);
        assertEquals(0, horse.getVelocity().getY());
    }
}
