/*
 * Handles right-click leashing and unleashing of non-player mobs, the leash-break and damage
 * rules, and two repeating tasks that pull mobs toward their holder and refresh potion and fire
 * effects. onLeash records each leashed mob in three in-memory structures: holder to mobs, mob to
 * lead tier, and the celestial set. The unleash, damage and timer code reads those structures, and
 * every release path clears all three. The state is not persisted, so after a restart a
 * still-leashed mob has no recorded tier and is handled as NORMAL. Reaching the divine tier
 * forwards the player to DivineLeadManager for the achievement.
 */
package com.quarazo.plugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityUnleashEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class LeashListener implements Listener {

    private final QuaraZo plugin;
    private final LeadManager leadManager;
    private final CelestialLeadManager celestialManager;
    private final DivineLeadManager divineManager;

    /**
     * Maps a holder's UUID to the mobs they currently lead.
     */
    private final Map<UUID, Set<UUID>> leashedMobs = new HashMap<>();
    /**
     * Maps a mob to the tier of lead used on it.
     */
    private final Map<UUID, LeadManager.LeadTier> mobLeadTier = new HashMap<>();
    /**
     * Mobs leashed with a celestial lead. They get the longer follow range and stronger pull.
     */
    private final Set<UUID> celestialLeashed = new HashSet<>();

    public LeashListener(QuaraZo plugin) {
        this.plugin = plugin;
        this.leadManager = plugin.getLeadManager();
        this.celestialManager = plugin.getCelestialLeadManager();
        this.divineManager = plugin.getDivineLeadManager();
        // Both timers start as soon as the listener is built and run for the plugin's lifetime.
        startSpeedTask();
        startEffectTask();
    }

    @EventHandler
    public void onLeash(PlayerInteractEntityEvent event) {
        // The interact event fires once for each hand, so the off-hand copy is ignored to avoid
        // handling one click twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof LivingEntity target)) return;
        if (target instanceof Player) return;

        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        UUID mobUUID = target.getUniqueId();
        ItemStack handItem = player.getInventory().getItemInMainHand();

        // Unleash
        if (target.isLeashed()) {
            // Cancelling stops the vanilla leash handling from also running on this click.
            event.setCancelled(true);
            target.setLeashHolder(null);
            target.setGlowing(false);
            // A mob with no recorded tier is handled as NORMAL, so it still drops a lead.
            LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mobUUID, LeadManager.LeadTier.NORMAL);
            if (tier == LeadManager.LeadTier.NORMAL) {
                target.getWorld().dropItemNaturally(target.getLocation(), new ItemStack(Material.LEAD));
            }
            // Removed from whichever player held it, which need not be the one who clicked.
            leashedMobs.values().forEach(mobs -> mobs.remove(mobUUID));
            mobLeadTier.remove(mobUUID);
            celestialLeashed.remove(mobUUID);
            player.sendMessage(ChatColor.YELLOW + "🔓 Unleashed " + target.getType().name() + "!");
            return;
        }

        // Clicking an unleashed mob does nothing unless the player holds a lead.
        if (handItem.getType() != Material.LEAD) return;
        event.setCancelled(true);

        // A celestial lead is used as the DIVINE tier for every tier-based rule, and is marked
        // separately in celestialLeashed.
        boolean isCelestial = plugin.isCelestialEnabled() &&
            celestialManager.getTier(handItem) == CelestialLeadManager.CelestialTier.CELESTIAL;

        LeadManager.LeadTier tier = isCelestial ? LeadManager.LeadTier.DIVINE : leadManager.getTier(handItem);
        boolean multiLeash = plugin.getPlayerSetting(playerUUID, "multileash");

        // With multileash off, leashing a new mob first releases every mob this player holds and
        // refunds the normal leads.
        if (!multiLeash) {
            Set<UUID> existing = leashedMobs.getOrDefault(playerUUID, new HashSet<>());
            for (UUID uid : existing) {
                Entity e = plugin.getServer().getEntity(uid);
                if (e instanceof LivingEntity le) {
                    le.setLeashHolder(null);
                    le.setGlowing(false);
                    // Only a consumed normal lead is given back
                    if (mobLeadTier.getOrDefault(uid, LeadManager.LeadTier.NORMAL) == LeadManager.LeadTier.NORMAL) {
                        le.getWorld().dropItemNaturally(le.getLocation(), new ItemStack(Material.LEAD));
                    }
                }
                mobLeadTier.remove(uid);
                celestialLeashed.remove(uid);
            }
            // Clearing the set empties the stored set when the player has one. When they don't, it
            // only clears a temporary set.
            existing.clear();
        }

        // Only a NORMAL lead is used up. Higher-tier and celestial leads stay in the hand.
        if (tier == LeadManager.LeadTier.NORMAL) {
            if (handItem.getAmount() > 1) handItem.setAmount(handItem.getAmount() - 1);
            else player.getInventory().setItemInMainHand(null);
        }

        target.setLeashHolder(player);
        mobLeadTier.put(mobUUID, tier);
        if (isCelestial) celestialLeashed.add(mobUUID);
        else celestialLeashed.remove(mobUUID);

        // The player's glow setting and the tier can each turn glowing on; neither turns it off
        // here.
        if (plugin.getPlayerSetting(playerUUID, "glow")) target.setGlowing(true);
        if (LeadManager.grantsRegenAndGlow(tier)) target.setGlowing(true);
        if (LeadManager.grantsFireImmunity(tier)) target.setFireTicks(0);

        String tierLabel = isCelestial ?
            ChatColor.LIGHT_PURPLE + "Celestial Lead" :
            tier.color + tier.displayName;

        // The mob is recorded only after the leash and tier are set.
        leashedMobs.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(mobUUID);
        player.sendMessage(ChatColor.GREEN + "🐾 Leashed " + target.getType().name() +
            (tier != LeadManager.LeadTier.NORMAL ? ChatColor.GRAY + " with " + tierLabel : "") + "!");

        // A celestial lead also maps to DIVINE, so it grants the achievement too.
        if (tier == LeadManager.LeadTier.DIVINE) divineManager.markDivineTamer(player);
    }

    @EventHandler
    public void onUnleash(EntityUnleashEvent event) {
        // Only distance and a missing holder are handled here. Other unleash reasons return at
        // once and the event goes ahead unchanged.
        EntityUnleashEvent.UnleashReason reason = event.getReason();
        if (reason != EntityUnleashEvent.UnleashReason.DISTANCE &&
            reason != EntityUnleashEvent.UnleashReason.HOLDER_GONE) return;

        if (event.getEntity() instanceof LivingEntity mob) {
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                if (entry.getValue().contains(mob.getUniqueId())) {
                    LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mob.getUniqueId(), LeadManager.LeadTier.NORMAL);
                    // Tiers at DIAMOND level or higher never break from distance.
                    if (tier.level >= LeadManager.LeadTier.DIAMOND.level) { event.setCancelled(true); return; }
                    boolean leashBreak = plugin.getPlayerSetting(entry.getKey(), "leashbreak");
                    // For lower tiers the holder's leashbreak setting decides: when it is off the
                    // leash holds, when it is on the mob is dropped from all tracking.
                    if (!leashBreak) { event.setCancelled(true); }
                    else { entry.getValue().remove(mob.getUniqueId()); mobLeadTier.remove(mob.getUniqueId()); celestialLeashed.remove(mob.getUniqueId()); mob.setGlowing(false); }
                    return;
                }
            }
        }
        // Any mob not tracked by this listener also keeps its leash for these two reasons.
        event.setCancelled(true);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        if (mob instanceof Player) return;
        if (!mob.isLeashed()) return;
        LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mob.getUniqueId(), LeadManager.LeadTier.NORMAL);
        // Full invincibility is checked before the fall and fire rules, so it overrides them.
        if (LeadManager.grantsFullInvincibility(tier)) { event.setCancelled(true); return; }
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            if (LeadManager.preventsFallDamage(tier)) { event.setCancelled(true); return; }
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                if (entry.getValue().contains(mob.getUniqueId())) {
                    boolean fallDamage = plugin.getPlayerSetting(entry.getKey(), "falldamage");
                    // The return runs whether or not the event was cancelled, so a tracked mob's
                    // fall damage never reaches the fire check below.
                    if (!fallDamage) event.setCancelled(true); return;
                }
            }
        }
        // Fire, burning and lava damage are cancelled only for tiers with fire immunity.
        if (LeadManager.grantsFireImmunity(tier) &&
            (event.getCause() == EntityDamageEvent.DamageCause.FIRE ||
             event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK ||
             event.getCause() == EntityDamageEvent.DamageCause.LAVA))
            event.setCancelled(true);
    }

    private void startSpeedTask() {
        // Runs every 5 ticks (four times a second), starting at once.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                Player player = plugin.getServer().getPlayer(entry.getKey());
                if (player == null) continue;
                for (UUID mobUUID : entry.getValue()) {
                    Entity e = plugin.getServer().getEntity(mobUUID);
                    if (!(e instanceof LivingEntity mob)) continue;
                    if (!mob.isLeashed()) continue;
                    LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mobUUID, LeadManager.LeadTier.NORMAL);
                    boolean speedSetting = plugin.getPlayerSetting(entry.getKey(), "speed");
                    boolean divineFollow = LeadManager.grantsFlightSpeedFollow(tier);
                    boolean celestialFollow = celestialLeashed.contains(mobUUID);
                    // A mob is pulled only if the holder's speed setting is on, the tier grants
                    // follow, or it is celestial.
                    if (!speedSetting && !divineFollow && !celestialFollow) continue;
                    // Distance is only defined within one world.
                    if (!mob.getWorld().equals(player.getWorld())) continue;
                    double dist = mob.getLocation().distance(player.getLocation());
                    // Celestial mobs use a 3x multiplier, so they are pulled once they are more
                    // than 12 blocks away. Other mobs use the tier's multiplier on a base of 4
                    // blocks.
                    double rangeMultiplier = celestialFollow ? 3.0 : LeadManager.getLeashRangeMultiplier(tier);
                    double triggerDist = 4.0 * rangeMultiplier;
                    if (dist > triggerDist) {
                        // Example: a divine mob 20 blocks east of its holder gets a velocity of
                        // 0.6 toward the holder along the line between them.
                        double pullStrength = (divineFollow || celestialFollow) ? 0.6 : 0.3;
                        Vector dir = player.getLocation().toVector()
                            .subtract(mob.getLocation().toVector()).normalize().multiply(pullStrength);
                        // setVelocity replaces the mob's motion rather than adding to it.
                        mob.setVelocity(dir);
                    }
                }
            }
        }, 0L, 5L);
    }

    private void startEffectTask() {
        // Runs every 80 ticks. The regeneration lasts 100 ticks, so it is renewed before it runs
        // out.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, LeadManager.LeadTier> entry : mobLeadTier.entrySet()) {
                Entity e = plugin.getServer().getEntity(entry.getKey());
                if (!(e instanceof LivingEntity mob)) continue;
                if (!mob.isLeashed()) continue;
                LeadManager.LeadTier tier = entry.getValue();
                if (LeadManager.grantsRegenAndGlow(tier)) {
                    mob.setGlowing(true);
                    // Amplifier 1 is Regeneration II. The effect is ambient and shows no
                    // particles.
                    mob.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1, true, false));
                }
                // Clears any burning left between damage events for fire-immune tiers.
                if (LeadManager.grantsFireImmunity(tier)) mob.setFireTicks(0);
            }
        }, 0L, 80L);
    }
}
