/*
 * Lets the owner of a tamed mob ride it by right-clicking it with a saddle or an empty main hand,
 * and dismount by clicking it again while riding. Before each mount, the speed and health that
 * TamedMobManager stores are applied to the mob. A repeating task started by the constructor shows
 * every rider of a tamed living mob its type, a ten-cell health bar, current hearts and speed on
 * the action bar.
 */
package com.quarazo.plugin;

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

public class MountListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager manager;

    /**
     * The constructor schedules the repeating task at once, so the plugin must already be enabled
     * when this listener is built.
     */
    public MountListener(QuaraZo plugin, TamedMobManager manager) {
        this.plugin  = plugin;
        this.manager = manager;

        // Start action bar update task
        startActionBarTask();
    }

    // ── Mount / dismount ──────────────────────────────────────────────────
    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // The interact event fires once per hand, and handling only the main-hand event keeps one
        // click from toggling twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!plugin.isMountingEnabled()) return;

        Player player = event.getPlayer();

        // Require player to be holding a saddle or nothing
        ItemStack hand = player.getInventory().getItemInMainHand();
        // An empty main hand reads as AIR here, so both a saddle and a bare hand pass.
        if (hand.getType() != Material.SADDLE && hand.getType() != Material.AIR) return;

        if (!(event.getRightClicked() instanceof LivingEntity mob)) return;
        if (mob instanceof Player) return;

        UUID mobUUID = mob.getUniqueId();
        if (!manager.isTamed(mobUUID)) return;
        // Reached only for tamed mobs; anyone but the owner gets a warning, and the event is left
        // uncancelled.
        if (!manager.getOwner(mobUUID).equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "⚠ You don't own this mob!");
            return;
        }

        // Cancelling stops the normal interaction with the mob once the owner's click is handled
        // here.
        event.setCancelled(true);

        // If already riding this mob — dismount
        if (mob.getPassengers().contains(player)) {
            // Clicking the mob the player is already riding toggles to a dismount, without
            // reapplying stats.
            mob.removePassenger(player);
            player.sendMessage(ChatColor.YELLOW + "🐎 Dismounted " + mob.getType().name() + "!");
            return;
        }

        // Apply stats and mount
        double speed  = manager.getMobSpeed(mobUUID);
        double health = manager.getMobHealth(mobUUID);
        // Stats go onto the mob before the player becomes a passenger, so the ride starts at the
        // stored speed and health.
        manager.applyStats(mob, player.getUniqueId(), speed, health);
        mob.addPassenger(player);

        player.sendMessage(ChatColor.GREEN + "🐎 Mounted " + mob.getType().name() + "! "
                + ChatColor.GRAY + "(Speed: " + String.format("%.2f", speed)
                + " | HP: " + String.format("%.0f", health / 2) + "❤)");
    }

    // ── Action bar HP display ─────────────────────────────────────────────
    private void startActionBarTask() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Turning mounting off pauses the display without cancelling the task.
            if (!plugin.isMountingEnabled()) return;
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                Entity vehicle = player.getVehicle();
                if (!(vehicle instanceof LivingEntity mob)) continue;
                UUID mobUUID = mob.getUniqueId();
                // Non-living vehicles and mobs that are not tamed are skipped.
                if (!manager.isTamed(mobUUID)) continue;

                double speed   = manager.getMobSpeed(mobUUID);
                double maxHP   = manager.getMobHealth(mobUUID);
                double curHP   = mob.getHealth();
                String bar     = buildHealthBar(curHP, maxHP);

                String msg = ChatColor.GREEN + "🐎 " + mob.getType().name()
                        + ChatColor.GRAY + " | "
                        + ChatColor.RED  + bar
                        + ChatColor.GRAY + " " + String.format("%.0f", curHP / 2) + "❤"
                        + ChatColor.GRAY + " | "
                        + ChatColor.AQUA + "⚡ " + String.format("%.2f", speed);

                player.spigot().sendMessage(
                        ChatMessageType.ACTION_BAR,
                        TextComponent.fromLegacyText(msg));
            }
        }, 0L, 10L); // every 0.5 seconds
    }

    private String buildHealthBar(double cur, double max) {
        // Ten cells filled in proportion to cur/max: 15 of 20 HP gives 7.5, which rounds to 8
        // filled and 2 empty, and HP above max fills all ten.
        int filled = (int) Math.round((cur / max) * 10);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(i < filled ? "█" : "░");
        return sb.toString();
    }
}
