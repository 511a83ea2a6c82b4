/*
 * Takes over lead use on mobs: a right-click with any lead either leashes the mob or releases it,
 * and two maps record the result for the other handlers. leashedMobs holds each player's set of
 * mob UUIDs and mobLeadTier holds each mob's tier. onUnleash and onDamage look mobs up in these
 * maps to block leash breaks and damage according to the tier and the owner's settings. The
 * constructor starts two repeating scheduler tasks, one pulling distant mobs toward their owner
 * and one reapplying regeneration, glow and fire clearing. Both tasks run on the server thread
 * through runTaskTimer, as the event handlers do, so the maps are shared without locking.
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
    private final DivineLeadManager divineManager;
    /**
     * Maps an owner UUID to the mobs that owner leashed in onLeash. A mob leaves its set when it
     * is released by a click, when onUnleash allows a break, or when another leash replaces it
     * outside multileash mode.
     */
    private final Map<UUID, Set<UUID>> leashedMobs = new HashMap<>();
    /**
     * Maps a mob UUID to the tier of the lead used on it; every reader uses getOrDefault, so a mob
     * missing here is treated as NORMAL.
     */
    private final Map<UUID, LeadManager.LeadTier> mobLeadTier = new HashMap<>();

    public LeashListener(QuaraZo plugin) {
        this.plugin = plugin;
        this.leadManager = new LeadManager(plugin);
        this.divineManager = plugin.getDivineLeadManager();
        // Each constructed instance schedules its own pair of repeating tasks.
        startSpeedTask();
        startEffectTask();
    }

    @EventHandler
    public void onLeash(PlayerInteractEntityEvent event) {
        // Interact events fire once per hand; handling only the main hand keeps one click from
        // being processed twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof LivingEntity target)) return;

        ItemStack handItem = event.getPlayer().getInventory().getItemInMainHand();
        if (handItem.getType() != Material.LEAD) return;

        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();
        UUID mobUUID = target.getUniqueId();

        // The event is cancelled before the player check, so clicking a player with a lead does
        // nothing at all.
        event.setCancelled(true);

        if (target instanceof Player) return;

        LeadManager.LeadTier tier = leadManager.getTier(handItem);
        boolean multiLeash = plugin.getPlayerSetting(playerUUID, "multileash");

        if (!multiLeash) {
            // With multileash off, any leash or release first frees every other mob this player
            // tracks; getOrDefault supplies a throwaway empty set when the player has none.
            Set<UUID> existing = leashedMobs.getOrDefault(playerUUID, new HashSet<>());
            for (UUID uid : existing) {
                // The clicked mob is released below, not leashed again.
                if (uid.equals(mobUUID)) continue;
                Entity e = plugin.getServer().getEntity(uid);
                if (e instanceof LivingEntity le) {
                    le.setLeashHolder(null);
                    le.setGlowing(false);
                    // Uses the same refund rule as the release of the clicked mob below.
                    if (mobLeadTier.getOrDefault(uid, LeadManager.LeadTier.NORMAL) == LeadManager.LeadTier.NORMAL)
                        le.getWorld().dropItemNaturally(le.getLocation(), new ItemStack(Material.LEAD));
                }
                mobLeadTier.remove(uid);
            }
            // Clears the tracked set in place; the clicked mob, if it was in the set, is removed
            // here too and then handled by the release branch.
            existing.clear();
        }

        // Clicking any leashed mob releases it, whoever holds the leash, and the method returns
        // without leashing it again.
        if (target.isLeashed()) {
            target.setLeashHolder(null);
            target.setGlowing(false);
            // Only a normal lead was used up when the mob was leashed, so only it comes back.
            if (mobLeadTier.getOrDefault(mobUUID, LeadManager.LeadTier.NORMAL) == LeadManager.LeadTier.NORMAL)
                target.getWorld().dropItemNaturally(target.getLocation(), new ItemStack(Material.LEAD));
            // Every player's set is scanned because the mob may be tracked under another owner.
            leashedMobs.values().forEach(mobs -> mobs.remove(mobUUID));
            mobLeadTier.remove(mobUUID);
            return;
        }

        // Tiered leads are not used up, so one tiered lead can leash again and again; a normal
        // lead takes one from the stack, and the last one empties the hand.
        if (tier == LeadManager.LeadTier.NORMAL) {
            if (handItem.getAmount() > 1) {
                handItem.setAmount(handItem.getAmount() - 1);
            } else {
                player.getInventory().setItemInMainHand(null);
            }
        }

        target.setLeashHolder(player);
        mobLeadTier.put(mobUUID, tier);

        // Apply immediate effects
        if (plugin.getPlayerSetting(playerUUID, "glow")) {
            target.setGlowing(true);
        }
        if (LeadManager.grantsRegenAndGlow(tier)) {
            target.setGlowing(true);
        }
        if (LeadManager.grantsFireImmunity(tier)) {
            // Puts out a mob that is already burning when leashed; the effect task keeps clearing
            // fire afterwards.
            target.setFireTicks(0);
        }

        leashedMobs.computeIfAbsent(playerUUID, k -> new HashSet<>()).add(mobUUID);

        // Adds the tier suffix only for tiered leads, for example "Leashed COW with Diamond
        // Lead!".
        player.sendMessage(ChatColor.GREEN + "🐾 Leashed " + target.getType().name()
                + (tier != LeadManager.LeadTier.NORMAL ? ChatColor.GRAY + " with " + tier.color + tier.displayName : "") + "!");

        // Handle Divine Lead badge
        if (tier == LeadManager.LeadTier.DIVINE) {
            divineManager.markDivineTamer(player);
        }
    }

    @EventHandler
    public void onUnleash(EntityUnleashEvent event) {
        EntityUnleashEvent.UnleashReason reason = event.getReason();

        // Only breaks caused by distance or a missing holder are handled; other unleash reasons
        // pass through unchanged.
        if (reason == EntityUnleashEvent.UnleashReason.DISTANCE
                || reason == EntityUnleashEvent.UnleashReason.HOLDER_GONE) {

            // Non-living leashed entities are never tracked, so their distance or holder-gone
            // breaks are always blocked.
            if (!(event.getEntity() instanceof LivingEntity mob)) {
                event.setCancelled(true);
                return;
            }

            // Check tiered lead protection
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                // The first owner whose set holds the mob decides the outcome.
                if (entry.getValue().contains(mob.getUniqueId())) {
                    LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mob.getUniqueId(), LeadManager.LeadTier.NORMAL);

                    // Diamond+ leads prevent leash breaking completely
                    if (tier.level >= LeadManager.LeadTier.DIAMOND.level) {
                        event.setCancelled(true);
                        return;
                    }

                    // With leashbreak off, the owner's leash never snaps; with it on, the mob is
                    // untracked so the tasks and handlers stop applying its tier.
                    boolean leashBreak = plugin.getPlayerSetting(entry.getKey(), "leashbreak");
                    if (!leashBreak) {
                        event.setCancelled(true);
                    } else {
                        entry.getValue().remove(mob.getUniqueId());
                        mobLeadTier.remove(mob.getUniqueId());
                        mob.setGlowing(false);
                    }
                    return;
                }
            }
            // Not tracked, don't let it unleash
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity mob)) return;
        if (mob instanceof Player) return;
        // Protection applies only while the mob is currently leashed, whatever mobLeadTier still
        // holds for it.
        if (!mob.isLeashed()) return;

        LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mob.getUniqueId(), LeadManager.LeadTier.NORMAL);

        // Heavenly+: no damage at all
        if (LeadManager.grantsFullInvincibility(tier)) {
            // Checked first because it covers every cause, including the fall and fire cases
            // handled below.
            event.setCancelled(true);
            return;
        }

        // Fall damage
        if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
            // DIAMOND and above skip the owner's setting entirely, so only NORMAL leads reach the
            // falldamage lookup.
            if (LeadManager.preventsFallDamage(tier)) {
                event.setCancelled(true);
                return;
            }

            // Check the owner's falldamage setting for normal leads
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                if (entry.getValue().contains(mob.getUniqueId())) {
                    boolean fallDamage = plugin.getPlayerSetting(entry.getKey(), "falldamage");
                    if (!fallDamage) {
                        event.setCancelled(true);
                    }
                    // Returns once the owner is found; a fall can never match the fire causes
                    // below in any case.
                    return;
                }
            }
        }

        // Fire damage
        if (LeadManager.grantsFireImmunity(tier)) {
            // FIRE, FIRE_TICK and LAVA are cancelled; other causes still hurt mobs on fire-immune
            // tiers below HEAVENLY.
            if (event.getCause() == EntityDamageEvent.DamageCause.FIRE ||
                    event.getCause() == EntityDamageEvent.DamageCause.FIRE_TICK ||
                    event.getCause() == EntityDamageEvent.DamageCause.LAVA) {
                event.setCancelled(true);
            }
        }
    }

    private void startSpeedTask() {
        // Starts at once and repeats every 5 ticks, a quarter second at the standard 20 ticks per
        // second.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, Set<UUID>> entry : leashedMobs.entrySet()) {
                Player player = plugin.getServer().getPlayer(entry.getKey());
                // Mobs of an offline owner are skipped and not pulled until that owner is back.
                if (player == null) continue;

                for (UUID mobUUID : entry.getValue()) {
                    Entity e = plugin.getServer().getEntity(mobUUID);
                    if (!(e instanceof LivingEntity mob) || !mob.isLeashed()) continue;

                    LeadManager.LeadTier tier = mobLeadTier.getOrDefault(mobUUID, LeadManager.LeadTier.NORMAL);
                    boolean speedSetting = plugin.getPlayerSetting(entry.getKey(), "speed");
                    boolean divineFollow = LeadManager.grantsFlightSpeedFollow(tier);

                    // Divine leads pull even when the owner's speed setting is off.
                    if (!speedSetting && !divineFollow) continue;
                    // Distance is only defined within one world.
                    if (!mob.getWorld().equals(player.getWorld())) continue;

                    double dist = mob.getLocation().distance(player.getLocation());
                    // The base distance is 4 blocks scaled by tier; for example, a Diamond lead
                    // gives 6.0, so a mob 10 blocks away is pulled while one 5 blocks away is left
                    // alone.
                    double triggerDist = 4.0 * LeadManager.getLeashRangeMultiplier(tier);

                    if (dist > triggerDist) {
                        // The mob's velocity is replaced, not added to: a unit vector toward the
                        // owner times 0.6 for Divine or 0.3 otherwise. The direction cannot be
                        // zero length because dist already exceeds the trigger distance.
                        double pullStrength = divineFollow ? 0.6 : 0.3;
                        Vector dir = player.getLocation().toVector()
                                .subtract(mob.getLocation().toVector())
                                .normalize().multiply(pullStrength);
                        mob.setVelocity(dir);
                    }
                }
            }
        }, 0L, 5L);
    }

    /**
     * Periodically apply Flower/Heavenly/Divine effects like regen and glow
     */
    private void startEffectTask() {
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Map.Entry<UUID, LeadManager.LeadTier> entry : mobLeadTier.entrySet()) {
                Entity e = plugin.getServer().getEntity(entry.getKey());
                // Entries without a loaded, leashed living mob are skipped but stay in the map.
                if (!(e instanceof LivingEntity mob) || !mob.isLeashed()) continue;

                LeadManager.LeadTier tier = entry.getValue();

                if (LeadManager.grantsRegenAndGlow(tier)) {
                    mob.setGlowing(true);
                    // The effect lasts 100 ticks while the task repeats every 80, so each refresh
                    // overlaps the last and regeneration never lapses; amplifier 1 is level II,
                    // marked ambient, with particles hidden.
                    mob.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 1, true, false));
                }

                // Prevent fire for Netherite+
                if (LeadManager.grantsFireImmunity(tier)) {
                    mob.setFireTicks(0);
                }
            }
        }, 0L, 80L); // every 4 seconds
    }
}
