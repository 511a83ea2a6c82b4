/*
 * Handles clicks in the four Divine Lead menus. It identifies the menu by the view title, cancels
 * the click so no item moves, and acts on the raw slot number. Healing and shop purchases spend
 * points through DivineLeadManager, navigation goes through DivineLeadGUI, and the stats menu
 * changes a loaded pet's max health, speed or jump. New stats are written through the entity
 * attributes and TamedMobManager, then saved. The stats menu relies on the mob UUID left in player
 * metadata by openPetStats, and the pet list relies on the UUID in each head's persistent data.
 */
package com.quarazo.plugin;

import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DivineLeadListener implements Listener {

    private final QuaraZo plugin;
    private final DivineLeadGUI gui;
    private final DivineLeadManager divineManager;
    private final TamedMobManager tamedManager;

    // Summonable mob types for daily summon
    private static final EntityType[] SUMMONABLE = {
        EntityType.WARDEN, EntityType.WITHER, EntityType.ENDER_DRAGON,
        EntityType.IRON_GOLEM, EntityType.RAVAGER, EntityType.PIGLIN_BRUTE,
        EntityType.POLAR_BEAR, EntityType.HOGLIN, EntityType.ZOGLIN
    };

    public DivineLeadListener(QuaraZo plugin, DivineLeadGUI gui,
                               DivineLeadManager divineManager, TamedMobManager tamedManager) {
        this.plugin        = plugin;
        this.gui           = gui;
        this.divineManager = divineManager;
        this.tamedManager  = tamedManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        if (!title.equals(DivineLeadGUI.MAIN_TITLE)
         && !title.equals(DivineLeadGUI.SHOP_TITLE)
         && !title.equals(DivineLeadGUI.PET_LIST_TITLE)
         && !title.equals(DivineLeadGUI.PET_STATS_TITLE)) return;

        // Every click in these menus is cancelled, including clicks in the player's own inventory
        // below, so icons cannot be taken and items cannot be placed.
        event.setCancelled(true);
        UUID uuid = player.getUniqueId();

        // ── Main Menu ────────────────────────────────────────────────────────
        if (title.equals(DivineLeadGUI.MAIN_TITLE)) {
            // Raw slots count the top inventory first (0–53 here), so clicks in the player's own
            // inventory get higher numbers and match no case.
            switch (event.getRawSlot()) {
                case 11 -> {} // info slot — do nothing
                case 13 -> {
                    // Heal & feed (costs 10 points)
                    if (divineManager.spendPoints(uuid, 10)) {
                        // This runs only after spendPoints reports that the 10 points were taken.
                        // A failed spend leaves the player unchanged.
                        player.setHealth(player.getMaxHealth());
                        player.setFoodLevel(20);
                        player.setSaturation(20f);
                        player.sendMessage(ChatColor.GREEN + "❤ Healed & fed! (-10 points)");
                        // Reopening the menu refreshes the displayed balance.
                        gui.openMain(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "⚠ Not enough tame points!");
                    }
                }
                case 15 -> gui.openShop(player);
                case 29 -> gui.openPetList(player);
                case 33 -> doDailySummon(player);
                case 49 -> player.closeInventory();
            }

        // ── Shop ─────────────────────────────────────────────────────────────
        } else if (title.equals(DivineLeadGUI.SHOP_TITLE)) {
            if (event.getRawSlot() == 49) { gui.openMain(player); return; }
            // Border, points star and empty slots map to null and do nothing.
            Material mat = gui.getShopMaterialFromSlot(event.getRawSlot());
            if (mat == null) return;
            // mat always comes from BLOCK_SHOP's keys, so this lookup finds a cost.
            int cost = DivineLeadGUI.BLOCK_SHOP.get(mat);
            if (divineManager.spendPoints(uuid, cost)) {
                // addItem returns the stacks that did not fit. Those are dropped at the player's
                // feet so a paid purchase is never only partly delivered.
                player.getInventory().addItem(new ItemStack(mat, 64)).values()
                      .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                player.sendMessage(ChatColor.GREEN + "✅ Purchased 64x " + mat.name() + " for " + cost + " points!");
                gui.openShop(player); // refresh
            } else {
                player.sendMessage(ChatColor.RED + "⚠ Not enough tame points! Need " + cost + ".");
            }

        // ── Pet List ─────────────────────────────────────────────────────────
        } else if (title.equals(DivineLeadGUI.PET_LIST_TITLE)) {
            if (event.getRawSlot() == 49) { gui.openMain(player); return; }
            ItemStack item = event.getCurrentItem();
            // Border glass and the empty-list barrier carry no UUID key, so clicks on them stop at
            // the null checks.
            if (item == null || item.getItemMeta() == null) return;
            String mobUUIDStr = item.getItemMeta().getPersistentDataContainer().get(
                new NamespacedKey("quarazo", "divine_mob_uuid"),
                PersistentDataType.STRING);
            if (mobUUIDStr == null) return;
            UUID mobUUID = UUID.fromString(mobUUIDStr);

            // Try to add to configured pets
            if (!divineManager.getConfiguredPets(uuid).contains(mobUUID)) {
                if (!divineManager.addConfiguredPet(uuid, mobUUID)) {
                    player.sendMessage(ChatColor.RED + "⚠ You can only configure 5 pets at once!");
                    return;
                }
            }
            gui.openPetStats(player, mobUUID);

        // ── Pet Stats ────────────────────────────────────────────────────────
        } else if (title.equals(DivineLeadGUI.PET_STATS_TITLE)) {
            // Slot 18 is the back arrow in the three-row stats menu.
            if (event.getRawSlot() == 18) { gui.openPetList(player); return; }

            // Get the mob UUID stored as metadata on player
            String mobUUIDStr = player.hasMetadata("bl_divine_mob")
                ? player.getMetadata("bl_divine_mob").get(0).asString() : null;
            // Without the metadata from openPetStats, the handler cannot tell which mob to change,
            // so the click is ignored.
            if (mobUUIDStr == null) return;
            UUID mobUUID = UUID.fromString(mobUUIDStr);

            Entity entity = Bukkit.getEntity(mobUUID);
            // Stat changes need a loaded living entity to write attributes to. An unloaded pet
            // only gets a message.
            if (!(entity instanceof LivingEntity mob)) {
                player.sendMessage(ChatColor.RED + "⚠ Pet is not currently loaded — get near it first!");
                return;
            }

            // The current values come from tamedManager's records rather than the entity, and each
            // step below starts from them.
            double curHealth = tamedManager.getMobHealth(mobUUID);
            double curSpeed  = tamedManager.getMobSpeed(mobUUID);

            switch (event.getRawSlot()) {
                case 11 -> { // +health
                    // Health steps are in health points. For example, 20 becomes 24, and the
                    // message reports 12.0 hearts. The ceiling of 100 points is the 50-heart cap.
                    double newHealth = Math.min(curHealth + 4, 100); // 2 hearts = 4 HP
                    applyHealth(mob, mobUUID, newHealth);
                    player.sendMessage(ChatColor.GREEN + "❤ Health set to " + newHealth / 2 + " hearts");
                    gui.openPetStats(player, mobUUID);
                }
                case 12 -> { // -health
                    // The floor of 2 health points keeps at least one heart.
                    double newHealth = Math.max(curHealth - 4, 2); // minimum 1 heart
                    applyHealth(mob, mobUUID, newHealth);
                    player.sendMessage(ChatColor.GRAY + "❤ Health set to " + newHealth / 2 + " hearts");
                    gui.openPetStats(player, mobUUID);
                }
                case 15 -> { // +speed
                    // For example, 0.30 becomes 0.32. Each step is clamped to the range 0.05 to
                    // 1.0.
                    double newSpeed = Math.min(curSpeed + 0.02, 1.0);
                    applySpeed(mob, mobUUID, newSpeed);
                    player.sendMessage(ChatColor.GREEN + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                    gui.openPetStats(player, mobUUID);
                }
                case 16 -> { // -speed
                    double newSpeed = Math.max(curSpeed - 0.02, 0.05);
                    applySpeed(mob, mobUUID, newSpeed);
                    player.sendMessage(ChatColor.GRAY + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                    gui.openPetStats(player, mobUUID);
                }
                case 22 -> { // jump boost
                    // Amplifier 1 means level II. The duration of Integer.MAX_VALUE makes it
                    // effectively permanent, ambient is true, and particles are hidden. This
                    // action does not reopen the menu.
                    mob.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, Integer.MAX_VALUE, 1, true, false));
                    player.sendMessage(ChatColor.YELLOW + "⬆ Jump Boost II applied!");
                }
            }
        }
    }

    /**
     * The max health attribute changes first. The same value is then passed to tamedManager with
     * the stored speed, and the stats are saved.
     */
    private void applyHealth(LivingEntity mob, UUID mobUUID, double newHealth) {
        AttributeInstance attr = mob.getAttribute(Attribute.MAX_HEALTH);
        if (attr != null) {
            attr.setBaseValue(newHealth);
            // Current health is lowered to the new maximum when needed, and never raised, so
            // lowering the cap cannot leave health above it.
            mob.setHealth(Math.min(mob.getHealth(), newHealth));
        }
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
            tamedManager.getMobSpeed(mobUUID), newHealth);
        tamedManager.save();
    }

    /**
     * The entity attribute is written directly, then tamedManager gets the new speed with the
     * stored health, and the stats are saved.
     */
    private void applySpeed(LivingEntity mob, UUID mobUUID, double newSpeed) {
        AttributeInstance attr = mob.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr != null) attr.setBaseValue(newSpeed);
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
            newSpeed, tamedManager.getMobHealth(mobUUID));
        tamedManager.save();
    }

    private void doDailySummon(Player player) {
        UUID uuid = player.getUniqueId();
        if (!divineManager.canUseDailySummon(uuid)) {
            player.sendMessage(ChatColor.RED + "⚠ You've already used your Divine Summon today. Come back tomorrow!");
            return;
        }
        // Pick random mob type
        EntityType type = SUMMONABLE[new Random().nextInt(SUMMONABLE.length)];
        // Spawn it
        Location spawnLoc = player.getLocation().add(2, 0, 0);
        // The mob spawns two blocks along +X from the player's position.
        Entity entity = player.getWorld().spawnEntity(spawnLoc, type);
        if (entity instanceof LivingEntity mob) {
            // Apply max stats
            MobData.MountStats stats = MobData.getMountStats(type);
            // If MobData has no stats for the chosen type, speed falls back to 0.30 and health to
            // 20. A found maxHealth is doubled before use.
            double speed  = stats != null ? stats.maxSpeed()  : 0.30;
            double health = stats != null ? stats.maxHealth() * 2 : 20;
            tamedManager.applyStats(mob, uuid, speed, health);
            // Mark as tamed using a direct tame flow
            tamedManager.completeTameDirectly(uuid, mob.getUniqueId(), speed, health);
        }
        // The daily use is recorded even when the spawned entity is not a LivingEntity and so was
        // never tamed.
        divineManager.useDailySummon(uuid);
        player.sendMessage(ChatColor.GOLD + "🐉 Your Divine Summon has appeared: "
            + ChatColor.YELLOW + type.name() + ChatColor.GOLD + "!");
        player.sendMessage(ChatColor.GRAY + "Fully tamed with maximum stats. Come back tomorrow for another!");
        player.closeInventory();
        // The particle burst has 30 particles spread one block on each axis, with speed 0.2.
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
            player.getLocation(), 30, 1, 1, 1, 0.2);
    }
}
