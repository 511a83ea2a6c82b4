package com.quarazo.plugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Taming by feeding a mob its taming item, the follow task for owners with follow on, and
 * protector pets turning on whoever hurts their owner.
 */
public class TamingListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager tamedManager;

    public TamingListener(QuaraZo plugin, TamedMobManager tamedManager) {
        this.plugin = plugin;
        this.tamedManager = tamedManager;
        // Each construction schedules its own repeating task, so build this listener once per
        // plugin enable.
        startFollowTask();
    }

    @EventHandler
    public void onFeed(PlayerInteractEntityEvent event) {
        // Main hand only, so one click feeds once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!plugin.isTamingEnabled()) return;
        if (!(event.getRightClicked() instanceof LivingEntity mob)) return;
        if (mob instanceof Player) return;
        if (!MobData.isTameable(mob.getType())) return;

        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() != MobData.getTamingRequirement(mob.getType()).item()) return;

        UUID mobUUID = mob.getUniqueId();
        if (tamedManager.isTamed(mobUUID)) return;

        // Cancelled so the vanilla feeding or breeding doesn't also run.
        event.setCancelled(true);
        // One item is used per feed. The last one empties the hand.
        if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
        else player.getInventory().setItemInMainHand(null);

        UUID playerUUID = player.getUniqueId();
        String typeName = mob.getType().name();
        if (!tamedManager.feed(playerUUID, mobUUID, mob.getType())) {
            player.sendMessage(ChatColor.YELLOW + "🍖 Taming " + typeName + ": " +
                tamedManager.getFeedProgress(playerUUID, mobUUID) + "/" +
                tamedManager.getFeedRequired(playerUUID, mobUUID));
            return;
        }

        // Same stat format as /quarazo tamed list; health is stored in half-heart points.
        player.sendMessage(ChatColor.GREEN + "✅ Tamed " + typeName + "!" + ChatColor.GRAY
            + " ⚡ " + String.format("%.2f", tamedManager.getMobSpeed(mobUUID))
            + " | ❤ " + String.format("%.0f", tamedManager.getMobHealth(mobUUID) / 2.0) + " hearts"
            + " | ⬆ Jump " + tamedManager.getMobJump(mobUUID));
    }

    @EventHandler
    public void onOwnerHurt(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player owner)) return;
        if (!(event.getDamager() instanceof LivingEntity attacker)) return;

        for (UUID mobUUID : tamedManager.getTamedMobs(owner.getUniqueId())) {
            Entity e = plugin.getServer().getEntity(mobUUID);
            // Unloaded pets are skipped, and a pet that hurt its own owner doesn't target itself.
            if (!(e instanceof Mob pet) || pet == attacker) continue;
            if (MobData.isProtector(pet.getType())) pet.setTarget(attacker);
        }
    }

    /**
     * Runs every 10 ticks. A pet more than 5 blocks from its owner gets a velocity of 0.3 toward
     * the owner. Leashed and ridden mobs are left to LeashListener and MountListener.
     */
    private void startFollowTask() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                if (!tamedManager.isFollowEnabled(player.getUniqueId())) continue;
                for (UUID mobUUID : tamedManager.getTamedMobs(player.getUniqueId())) {
                    Entity e = plugin.getServer().getEntity(mobUUID);
                    if (!(e instanceof LivingEntity mob)) continue;
                    if (mob.isLeashed() || !mob.getPassengers().isEmpty()) continue;
                    if (!mob.getWorld().equals(player.getWorld())) continue;
                    if (mob.getLocation().distance(player.getLocation()) <= 5.0) continue;
                    Vector dir = player.getLocation().toVector()
                        .subtract(mob.getLocation().toVector()).normalize().multiply(0.3);
                    mob.setVelocity(dir);
                }
            }
        }, 0L, 10L);
    }
}
