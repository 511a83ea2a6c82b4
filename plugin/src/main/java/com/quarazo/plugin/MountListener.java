/*
 * Lets an owner ride a tamed mob by right-clicking it with an empty hand or a saddle, and clicking
 * again while riding dismounts. On mount, stats come from TamedMobManager and are written onto the
 * mob, boosted when the held saddle has a higher tier. The tier map is written by the click
 * handler and read both on dismount, to decide whether to revert, and by a repeating task. That
 * task is started from the constructor and shows each rider of a tamed mob a status line in the
 * action bar. Flying mount types lose gravity while ridden and get it back on dismount.
 */
package com.quarazo.plugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class MountListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager manager;
    private final SaddleManager saddleManager;

    // Track which saddle tier each mount has active
    private final Map<UUID, SaddleManager.SaddleTier> activeSaddleTier = new HashMap<>();

    public MountListener(QuaraZo plugin, TamedMobManager manager, SaddleManager saddleManager) {
        this.plugin = plugin;
        this.manager = manager;
        this.saddleManager = saddleManager;
        startActionBarTask();
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // The event fires once per hand; only the main-hand event goes on, so a single click can't
        // mount and then dismount.
        if (event.getHand() != EquipmentSlot.HAND) return;

        // Check if mounting is enabled in config
        if (!plugin.isMountingEnabled()) return;

        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();

        // Only allow with saddle or empty hand
        if (hand.getType() != Material.SADDLE && hand.getType() != Material.AIR) return;

        if (!(event.getRightClicked() instanceof LivingEntity mob)) return;
        if (mob instanceof Player) return;

        UUID mobUUID = mob.getUniqueId();

        // Untamed mobs return without cancelling, so vanilla behaviour for the click still runs.
        if (!manager.isTamed(mobUUID)) return;

        // isTamed just confirmed an owner entry exists, so getOwner is not null here.
        if (!manager.getOwner(mobUUID).equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "⚠ You don't own this mob!");
            return;
        }

        // Cancelling keeps the vanilla interaction for the held item from also running on the
        // owned mob.
        event.setCancelled(true);
        String displayName = manager.getDisplayName(mobUUID, mob.getType());

        // DISMOUNT
        if (mob.getPassengers().contains(player)) {
            // Being a passenger of this mob is what decides between dismount and mount.
            mob.removePassenger(player);

            // Revert saddle stats if any
            SaddleManager.SaddleTier oldTier = activeSaddleTier.remove(mobUUID);
            // Boosted stats were written into the mob's attributes and data container. Reapply the
            // stored base values and take off the saddle's Jump Boost. A NORMAL mount already used
            // base stats, so it needs no revert.
            if (oldTier != null && oldTier != SaddleManager.SaddleTier.NORMAL) {
                // applyStats also lowers current health to the new max, so a mount at 23 of a
                // boosted 23 drops to 20 when the base is 20.
                manager.applyStats(mob, player.getUniqueId(),
                    manager.getMobSpeed(mobUUID), manager.getMobHealth(mobUUID));
                mob.removePotionEffect(PotionEffectType.JUMP_BOOST);
            }

            // Undoes the setGravity(false) done when mounting.
            if (MobData.isFlyingMount(mob.getType())) mob.setGravity(true);
            player.sendMessage(ChatColor.YELLOW + "🐎 Dismounted " + displayName + "!");
            return;
        }

        // MOUNT
        double baseSpeed = manager.getMobSpeed(mobUUID);
        double baseHealth = manager.getMobHealth(mobUUID);

        // Check saddle tier
        SaddleManager.SaddleTier tier = SaddleManager.SaddleTier.NORMAL;
        // The tier is read from the held item only when saddles are enabled; with an empty hand or
        // an unreadable tier it stays NORMAL.
        if (plugin.isSaddlesEnabled() && hand.getType() == Material.SADDLE) {
            SaddleManager.SaddleTier t = saddleManager.getTier(hand);
            if (t != null) {
                tier = t;
            } 
        }

        if (tier != SaddleManager.SaddleTier.NORMAL) {
            double multiplier = SaddleManager.getStatMultiplier(tier);
            // With DIAMOND's 1.15, a base speed of 0.25 becomes 0.2875 and a base health of 20
            // becomes 23; only the mob is changed, the stored base values are not.
            double boostedSpeed = baseSpeed * multiplier;
            double boostedHealth = baseHealth * multiplier;
            manager.applyStats(mob, player.getUniqueId(), boostedSpeed, boostedHealth);

            // Apply jump boost effect
            int bonusJump = SaddleManager.getJumpBonus(tier);
            if (bonusJump > 0) {
                // Jump Boost amplifier is 0-indexed (0 = Jump Boost I, 1 = Jump Boost II, etc.)
                // Calculate: base jump level + bonus, minus 1 for 0-indexing
                int amplifier = Math.max(0, (manager.getMobJump(mobUUID) + bonusJump) - 1);

                // Integer.MAX_VALUE keeps the effect on until dismount removes it. Example: stored
                // jump 0 plus bonus 1 gives amplifier 0 (Jump Boost I); stored jump 2 gives
                // amplifier 2 (Jump Boost III).
                mob.addPotionEffect(new PotionEffect(
                    PotionEffectType.JUMP_BOOST,
                    Integer.MAX_VALUE,
                    amplifier,
                    true,
                    false // no particles
                ));
            }
            // Only non-NORMAL tiers are stored, so a missing entry on dismount means nothing to
            // revert.
            activeSaddleTier.put(mobUUID, tier);
            player.sendMessage(ChatColor.GREEN + "🐎 Mounted " + displayName + " with " + tier.color + tier.displayName + ChatColor.GREEN + "!");
        } else {
            // Reapplying base stats here also clears any boost left on the mob's attributes.
            manager.applyStats(mob, player.getUniqueId(), baseSpeed, baseHealth);
            // Drops a stale tier so neither dismount nor the action bar uses it.
            activeSaddleTier.remove(mobUUID);
            player.sendMessage(ChatColor.GREEN + "🐎 Mounted " + displayName + "!");
        }

        if (MobData.isFlyingMount(mob.getType())) mob.setGravity(false);
        // The passenger is added last, after stats and gravity are set.
        mob.addPassenger(player);
    }

    private void startActionBarTask() {
        // Starts at once and repeats every 10 ticks, about twice a second at 20 ticks per second,
        // on the main thread.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Check if mounting is enabled
            if (!plugin.isMountingEnabled()) return;

            for (Player player : plugin.getServer().getOnlinePlayers()) {
                Entity vehicle = player.getVehicle();
                // Riders of non-living vehicles such as boats are skipped.
                if (!(vehicle instanceof LivingEntity mob)) continue;

                UUID mobUUID = mob.getUniqueId();
                if (!manager.isTamed(mobUUID)) continue;

                double curHP = mob.getHealth();
                // The bar is scaled against the stored base max, not the boosted attribute.
                double maxHP = manager.getMobHealth(mobUUID);
                // Shows the stored base speed, not the boosted one.
                double speed = manager.getMobSpeed(mobUUID);
                String displayName = manager.getDisplayName(mobUUID, mob.getType());

                // Get saddle tier for display
                SaddleManager.SaddleTier tier = activeSaddleTier.get(mobUUID);
                String saddleTag = (tier != null && tier != SaddleManager.SaddleTier.NORMAL)
                    ? tier.color + " [" + tier.displayName + "] "
                    : " ";

                // Example: 15 of 20 health gives 7.5, rounded to 8 filled cells. A boosted mount
                // at 23 of a base 20 gives 12, and the loop still draws only 10.
                int filled = (int) Math.round((curHP / maxHP) * 10);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 10; i++)
                    sb.append(i < filled ? "█" : "░");

                // Hearts are health over two; 15 health gives 7.5, printed as 8.
                String msg = ChatColor.GREEN + "🐎 " + displayName + saddleTag +
                             ChatColor.GRAY + " | " +
                             ChatColor.RED + sb.toString() + ChatColor.GRAY + " " +
                             String.format("%.0f", curHP / 2.0) + "❤" +
                             ChatColor.GRAY + " | " +
                             ChatColor.AQUA + "⚡ " + String.format("%.2f", speed);

                // fromLegacyText turns the ChatColor codes in the string into formatted
                // components.
                player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    TextComponent.fromLegacyText(msg)
                );
            }
        }, 0L, 10L);
    }
}
