/*
 * Handles clicks in the four Divine Lead menus, dispatching on the view title and raw slot. The
 * main menu spends points to heal, opens the other menus, or triggers the once-a-day summon. The
 * shop trades points for 64 blocks, and the pet list registers a pet as configured and opens its
 * stats. The stats menu adjusts a loaded pet's health, speed or jump. Points, configured pets and
 * summon state are kept in DivineLeadManager, while pet stats and owners are kept in
 * TamedMobManager, which is saved after each stat change. The stats menu reads the pet being
 * edited from the player metadata "bl_divine_mob", which this listener never sets.
 */
package com.quarazo.plugin;

import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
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

public class DivineLeadListener implements Listener {

    private final QuaraZo  plugin;
    private final DivineLeadGUI  gui;
    private final DivineLeadManager divineManager;
    private final TamedMobManager   tamedManager;

    // Pool of entities available for daily summon
    private static final EntityType[] SUMMONABLE = {
        EntityType.WARDEN,
        EntityType.WITHER,
        EntityType.ENDER_DRAGON,
        EntityType.IRON_GOLEM,
        EntityType.RAVAGER,
        EntityType.PIGLIN_BRUTE,
        EntityType.POLAR_BEAR,
        EntityType.HOGLIN,
        EntityType.ZOGLIN
    };

    public DivineLeadListener(QuaraZo plugin, DivineLeadGUI gui,
                               DivineLeadManager divineManager, TamedMobManager tamedManager) {
        this.plugin        = plugin;
        this.gui           = gui;
        this.divineManager = divineManager;
        this.tamedManager  = tamedManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Clicks by non-player entities are ignored.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();

        // Menus are recognized only by exact title, so every other inventory is left alone and not
        // cancelled.
        if (!title.equals(DivineLeadGUI.MAIN_TITLE) &&
            !title.equals(DivineLeadGUI.SHOP_TITLE) &&
            !title.equals(DivineLeadGUI.PET_LIST_TITLE) &&
            !title.equals(DivineLeadGUI.PET_STATS_TITLE)) return;

        // The click is cancelled before any dispatch, so even slots with no action cannot take or
        // move items.
        e.setCancelled(true);
        UUID uuid = player.getUniqueId();

        // ── Main Menu ────────────────────────────────────────────────────────
        if (title.equals(DivineLeadGUI.MAIN_TITLE)) {
            switch (e.getRawSlot()) {
                case 13 -> { // Heal & Feed
                    // Nothing changes when spendPoints returns false; healing happens only after
                    // the points are taken.
                    if (divineManager.spendPoints(uuid, 10)) {
                        player.setHealth(player.getMaxHealth());
                        // 20 is the full hunger bar, and saturation is filled to the same value.
                        player.setFoodLevel(20);
                        player.setSaturation(20f);
                        player.sendMessage(ChatColor.GREEN + "❤ Healed & fed! (-10 points)");
                        gui.openMain(player);
                    } else {
                        player.sendMessage(ChatColor.RED + "⚠ Not enough tame points!");
                    }
                }
                case 29 -> gui.openPetList(player);
                case 15 -> gui.openShop(player);
                case 33 -> doDailySummon(player);
                case 49 -> player.closeInventory();
            }
            return;
        }

        // ── Shop ─────────────────────────────────────────────────────────────
        if (title.equals(DivineLeadGUI.SHOP_TITLE)) {
            if (e.getRawSlot() == 49) { gui.openMain(player); return; }
            Material mat = gui.getShopMaterialFromSlot(e.getRawSlot());
            if (mat == null) return;
            // The cost is unboxed from BLOCK_SHOP for the material the slot maps to.
            int cost = DivineLeadGUI.BLOCK_SHOP.get(mat);
            if (divineManager.spendPoints(uuid, cost)) {
                // addItem returns the stacks that did not fit, and those are dropped at the
                // player's feet so a full inventory loses none of the purchase.
                player.getInventory().addItem(new ItemStack(mat, 64)).values()
                      .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                player.sendMessage(ChatColor.GREEN + "✅ Purchased 64x " + mat.name() +
                                   " for " + cost + " points!");
                gui.openShop(player); // refresh
            } else {
                player.sendMessage(ChatColor.RED + "⚠ Not enough tame points! Need " + cost + ".");
            }
            return;
        }

        // ── Pet List ──────────────────────────────────────────────────────────
        if (title.equals(DivineLeadGUI.PET_LIST_TITLE)) {
            if (e.getRawSlot() == 49) { gui.openMain(player); return; }
            ItemStack clicked = e.getCurrentItem();
            if (clicked == null || clicked.getItemMeta() == null) return;
            // Pet icons carry the mob UUID under quarazo:divine_mob_uuid, and items without
            // it are ignored.
            String mobUUIDStr = clicked.getItemMeta().getPersistentDataContainer()
                                        .get(new NamespacedKey("quarazo", "divine_mob_uuid"),
                                             PersistentDataType.STRING);
            if (mobUUIDStr == null) return;
            // The tag value is parsed as a UUID.
            UUID mobUUID = UUID.fromString(mobUUIDStr);
            // The add is attempted only for a pet not yet configured, so reopening an already
            // configured pet never hits MAX_CONFIGURED_PETS. A false return means the cap is
            // reached and the stats menu stays closed.
            if (!divineManager.getConfiguredPets(uuid).contains(mobUUID)) {
                if (!divineManager.addConfiguredPet(uuid, mobUUID)) {
                    player.sendMessage(ChatColor.RED + "⚠ You can only configure "
                            + DivineLeadManager.MAX_CONFIGURED_PETS + " pets at once!");
                    return;
                }
            }
            gui.openPetStats(player, mobUUID);
            return;
        }

        // ── Pet Stats ─────────────────────────────────────────────────────────
        if (title.equals(DivineLeadGUI.PET_STATS_TITLE)) {
            if (e.getRawSlot() == 18) { gui.openPetList(player); return; }
            // The first metadata value is taken as the UUID of the pet being edited.
            String mobUUIDStr = player.hasMetadata("bl_divine_mob")
                ? player.getMetadata("bl_divine_mob").get(0).asString() : null;
            if (mobUUIDStr == null) return;
            UUID mobUUID = UUID.fromString(mobUUIDStr);
            // Bukkit.getEntity returns null for an entity in an unloaded chunk, which leads to the
            // "not loaded" message.
            Entity entity = Bukkit.getEntity(mobUUID);
            if (!(entity instanceof LivingEntity mob)) {
                player.sendMessage(ChatColor.RED + "⚠ Pet is not currently loaded — get near it first!");
                return;
            }
            // The current values come from TamedMobManager's stored stats, not from the entity's
            // live attributes.
            double curHealth = tamedManager.getMobHealth(mobUUID);
            double curSpeed  = tamedManager.getMobSpeed(mobUUID);
            switch (e.getRawSlot()) {
                case 11 -> { // +Health
                    // Health is in half-hearts, raised in steps of 4 (two hearts) up to
                    // MAX_PET_HEALTH. For example, 20 becomes 24 and is reported as 12.0 hearts.
                    double newHealth = Math.min(curHealth + 4.0, DivineLeadManager.MAX_PET_HEALTH);
                    applyHealth(mob, mobUUID, newHealth);
                    player.sendMessage(ChatColor.GREEN + "❤ Health set to " + (newHealth/2) + " hearts");
                    gui.openPetStats(player, mobUUID);
                }
                case 12 -> { // -Health
                    // The floor is 2.0, which is one heart.
                    double newHealth = Math.max(curHealth - 4.0, 2.0);
                    applyHealth(mob, mobUUID, newHealth);
                    player.sendMessage(ChatColor.GRAY + "❤ Health set to " + (newHealth/2) + " hearts");
                    gui.openPetStats(player, mobUUID);
                }
                case 15 -> { // +Speed
                    // Speed moves in steps of 0.02 within 0.05 to 1.0, so 0.30 becomes 0.32 and
                    // 1.00 stays 1.00.
                    double newSpeed = Math.min(curSpeed + 0.02, 1.0);
                    applySpeed(mob, mobUUID, newSpeed);
                    player.sendMessage(ChatColor.GREEN + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                    gui.openPetStats(player, mobUUID);
                }
                case 16 -> { // -Speed
                    double newSpeed = Math.max(curSpeed - 0.02, 0.05);
                    applySpeed(mob, mobUUID, newSpeed);
                    player.sendMessage(ChatColor.GRAY + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                    gui.openPetStats(player, mobUUID);
                }
                case 22 -> { // +Jump, capped at 3
                    int curJump = tamedManager.getMobJump(mobUUID);
                    // Jump is capped at 3 and can only be raised from this menu. Stats are
                    // reapplied with the unchanged speed and health so the new jump level is
                    // applied with them.
                    int newJump = Math.min(curJump + 1, 3);
                    tamedManager.setMobJump(mobUUID, newJump);
                    tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID), curSpeed, curHealth);
                    tamedManager.save();
                    player.sendMessage(ChatColor.YELLOW + "⬆ Jump level set to " + newJump + "!");
                    gui.openPetStats(player, mobUUID);
                }
            }
        }
    }

    /**
     * The max health base value is set before current health is clamped to it, so health never
     * exceeds the new maximum. The stored health is then updated and all stats are reapplied with
     * the stored speed before saving.
     */
    private void applyHealth(LivingEntity mob, UUID mobUUID, double newHealth) {
        AttributeInstance attr = mob.getAttribute(Attribute.MAX_HEALTH);
        if (attr != null) {
            attr.setBaseValue(newHealth);
            mob.setHealth(Math.min(mob.getHealth(), newHealth));
        }
        tamedManager.setMobHealth(mobUUID, newHealth);
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                                tamedManager.getMobSpeed(mobUUID), newHealth);
        tamedManager.save();
    }

    private void applySpeed(LivingEntity mob, UUID mobUUID, double newSpeed) {
        AttributeInstance attr = mob.getAttribute(Attribute.MOVEMENT_SPEED);
        // A mob without a speed attribute still has its stored speed updated, reapplied and saved.
        if (attr != null) attr.setBaseValue(newSpeed);
        tamedManager.setMobSpeed(mobUUID, newSpeed);
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                                newSpeed, tamedManager.getMobHealth(mobUUID));
        tamedManager.save();
    }

    private void doDailySummon(Player player) {
        UUID uuid = player.getUniqueId();
        // The daily check runs before anything spawns, so a refused summon costs nothing.
        if (!divineManager.canUseDailySummon(uuid)) {
            player.sendMessage(ChatColor.RED + "⚠ You've already used your Divine Summon today. Come back tomorrow!");
            return;
        }
        // One of the nine pool entries is picked uniformly at random.
        EntityType type = SUMMONABLE[new Random().nextInt(SUMMONABLE.length)];
        // Spawn nearby
        Entity entity = player.getWorld().spawnEntity(player.getLocation().add(2, 0, 0), type);
        if (entity instanceof LivingEntity mob) {
            MobData.MountStats stats = MobData.getMountStats(type);
            // Without MobData stats, speed falls back to 0.3 and health to 20.0. Otherwise health
            // is MobData's maxHealth doubled, so a value of 15 gives 30.0.
            double speed  = stats != null ? stats.maxSpeed() : 0.3;
            double health = stats != null ? stats.maxHealth() * 2.0 : 20.0;
            int    jump   = MobData.getMaxJump(type);
            // Directly tame it
            tamedManager.completeTameDirectly(uuid, mob.getUniqueId(), speed, health, jump);
            tamedManager.applyStats(mob, uuid, speed, health);
        }
        // The daily use is recorded whether or not the spawned entity was living and got tamed.
        divineManager.useDailySummon(uuid);
        player.sendMessage(ChatColor.GOLD + "🐉 Your Divine Summon has appeared: " +
                           ChatColor.YELLOW + type.name() + ChatColor.GOLD + "!");
        player.sendMessage(ChatColor.GRAY + "Fully tamed with maximum stats. Come back tomorrow for another!");
        // The menu closes before the totem particles play around the player.
        player.closeInventory();
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, player.getLocation(), 30, 1, 1, 1, 0.2);
    }
}
