/*
 * Handles player input for the Celestial Lead: right-clicking air with it opens a menu, and
 * swapping hands while holding it removes the block being looked at. Every click inside one of the
 * CelestialLeadGUI windows is cancelled and sent, by window title, to a handler that either acts
 * at once or opens the next screen. Multi-step flows (effect, then level, then duration; category
 * or search, then item, then amount) keep each player's earlier choices in maps keyed by player
 * UUID so later screens can read them. Purchases are paid in Celestial points through
 * DivineLeadManager, and pet stat changes are applied and saved through TamedMobManager.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.RayTraceResult;

public class CelestialLeadListener implements Listener {

    private final QuaraZo       plugin;
    private final CelestialLeadManager celestialManager;
    private final CelestialLeadGUI      gui;
    private final DivineLeadManager     divineManager;
    private final TamedMobManager       tamedManager;

    // Pagination state (player → current page)
    private final Map<UUID, Integer> currentPage = new HashMap<>();

    // Pending selections during multi-step GUIs
    private final Map<UUID, PotionEffectType>                   pendingEffect  = new HashMap<>();
    /**
     * The pending maps are only overwritten as a player moves through the menus. The one entry
     * this listener removes is pendingCategory, which a search clears so the item screens know
     * they are showing search results rather than a category.
     */
    private final Map<UUID, Integer>                            pendingLevel   = new HashMap<>();
    private final Map<UUID, CelestialItemCatalog.Category>      pendingCategory = new HashMap<>();
    private final Map<UUID, List<Material>>                     pendingItemList = new HashMap<>();
    private final Map<UUID, Integer>                            pendingItemPage = new HashMap<>();
    private final Map<UUID, Material>                           pendingItem    = new HashMap<>();

    // Summonable entity list for Daily Summon
    private static final EntityType[] SUMMONABLE = {
        EntityType.WARDEN, EntityType.WITHER, EntityType.ENDER_DRAGON,
        EntityType.IRON_GOLEM, EntityType.RAVAGER, EntityType.PIGLIN_BRUTE,
        EntityType.POLAR_BEAR, EntityType.HOGLIN, EntityType.ZOGLIN
    };

    public CelestialLeadListener(QuaraZo plugin,
                                  CelestialLeadManager celestialManager,
                                  CelestialLeadGUI gui,
                                  DivineLeadManager divineManager,
                                  TamedMobManager tamedManager) {
        this.plugin          = plugin;
        this.celestialManager = celestialManager;
        this.gui             = gui;
        this.divineManager   = divineManager;
        this.tamedManager    = tamedManager;
    }

    // ── Right-click air: open main GUI ───────────────────────────────────────

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Bukkit fires an interact event once for each hand, so only the main-hand event is
        // handled; otherwise one click could open the menu twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction()!= Action.RIGHT_CLICK_AIR) return;
        if (!plugin.isCelestialEnabled()) return;

        Player   player = event.getPlayer();
        ItemStack item  = player.getInventory().getItemInMainHand();
        // Only the CELESTIAL tier opens this menu. Any other tier, or an item with no tier,
        // returns without cancelling the event, so normal right-click behaviour still happens.
        if (celestialManager.getTier(item)
                != CelestialLeadManager.CelestialTier.CELESTIAL) return;

        event.setCancelled(true);
        gui.openMain(player);
    }

    // ── Swap hands: destruction beam if either hand holds a Celestial Lead ────

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (!plugin.isCelestialEnabled()) return;
        Player   player   = event.getPlayer();
        ItemStack mainHand = player.getInventory().getItemInMainHand();
        ItemStack offHand  = player.getInventory().getItemInOffHand();

        // Either hand counts, so the beam still fires after the lead has been moved to the off
        // hand.
        boolean hasCelestial = celestialManager.getTier(mainHand)
                == CelestialLeadManager.CelestialTier.CELESTIAL
            || celestialManager.getTier(offHand)
                == CelestialLeadManager.CelestialTier.CELESTIAL;
        if (!hasCelestial) return;

        // The swap is cancelled before the ray trace, so the items stay in their hands even when
        // no block is in range.
        event.setCancelled(true);

        // Ray-trace up to 8 blocks — destroy the first block hit
        RayTraceResult result = player.rayTraceBlocks(8.0);
        // If nothing solid is within 8 blocks along the player's view, the ray trace returns null
        // or a result with no block, and nothing is destroyed.
        if (result == null || result.getHitBlock() == null) return;
        Block block = result.getHitBlock();
        if (block.getType() == Material.AIR) return;

        // The block is replaced with air directly, so no item drops appear. The explosion particle
        // is placed at the block's centre by adding 0.5 on each axis.
        block.setType(Material.AIR);
        player.getWorld().spawnParticle(Particle.EXPLOSION,
                block.getLocation().add(0.5, 0.5, 0.5), 1);
    }

    // ── Search command ────────────────────────────────────────────────────────

    public void handleSearchCommand(Player player, String query) {
        // An empty result list sends a message and leaves the pending state untouched, so any
        // earlier category or search browsing stays as it was.
        List<Material> results = CelestialItemCatalog.search(query);
        if (results.isEmpty()) {
            player.sendMessage(ChatColor.RED + "⚠ No items matched \"" + query + "\".");
            return;
        }
        // Search results are not tied to a category
        pendingCategory.remove(player.getUniqueId());
        // The results are stored as the player's current list and the page is reset to 0, so that
        // paging and item lookup in handleItemList work on these results.
        pendingItemList.put(player.getUniqueId(), results);
        pendingItemPage.put(player.getUniqueId(), 0);
        gui.openSearchResults(player, results, 0);
    }

    // ── GUI click routing ─────────────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();

        // Windows are recognised only by an exact title match, so every window that must be
        // handled here needs its title added both to this check and to the routing chain below.
        boolean isOurs =
            title.equals(CelestialLeadGUI.MAIN_TITLE)
         || title.equals(CelestialLeadGUI.SHOP_TITLE)
         || title.equals(CelestialLeadGUI.PET_LIST_TITLE)
         || title.equals(CelestialLeadGUI.PET_STATS_TITLE)
         || title.equals(CelestialLeadGUI.EFFECT_LIST_TITLE)
         || title.equals(CelestialLeadGUI.EFFECT_LEVEL_TITLE)
         || title.equals(CelestialLeadGUI.EFFECT_DURATION_TITLE)
         || title.equals(CelestialLeadGUI.REMOVE_EFFECTS_TITLE)
         || title.equals(CelestialLeadGUI.ITEM_CATEGORY_TITLE)
         || title.equals(CelestialLeadGUI.ITEM_LIST_TITLE)
         || title.equals(CelestialLeadGUI.ITEM_AMOUNT_TITLE);
        if (!isOurs) return;

        // Cancelling every click in these windows stops players from taking or placing the display
        // icons. Handlers then act on the raw slot, where slots 0 to 53 are the top inventory.
        event.setCancelled(true);

        if      (title.equals(CelestialLeadGUI.MAIN_TITLE))
            handleMainMenu(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.SHOP_TITLE))
            handleShop(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.PET_LIST_TITLE))
            handlePetList(player, event);
        else if (title.equals(CelestialLeadGUI.PET_STATS_TITLE))
            handlePetStats(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.EFFECT_LIST_TITLE))
            handleEffectList(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.EFFECT_LEVEL_TITLE))
            handleEffectLevel(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.EFFECT_DURATION_TITLE))
            handleEffectDuration(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.REMOVE_EFFECTS_TITLE))
            handleRemoveEffects(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.ITEM_CATEGORY_TITLE))
            handleItemCategory(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.ITEM_LIST_TITLE))
            handleItemList(player, event.getRawSlot());
        else if (title.equals(CelestialLeadGUI.ITEM_AMOUNT_TITLE))
            handleItemAmount(player, event.getRawSlot());
    }

    // ── Main menu ─────────────────────────────────────────────────────────────

    private void handleMainMenu(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        switch (slot) {
            // Clicking slot 12 charges 10 points before healing. If the charge fails, the player
            // is not healed and the menu stays open without refreshing.
            case 12 -> { // Heal & Feed – costs 10 Celestial Points
                if (divineManager.spendCelestialPoints(uuid, 10)) {
                    // Food level and saturation are both set to 20, which fills the hunger bar and
                    // tops up saturation.
                    player.setHealth(player.getMaxHealth());
                    player.setFoodLevel(20);
                    player.setSaturation(20f);
                    player.sendMessage(ChatColor.GREEN + "❤ Healed & fed! (-10 points)");
                    gui.openMain(player); // refresh menu
                } else {
                    player.sendMessage(ChatColor.RED + "⚠ Not enough Celestial points!");
                }
            }
            case 14 -> gui.openShop(player);
            case 20 -> gui.openPetList(player);
            case 22 -> doDailySummon(player);
            case 24 -> {
                // Opening the effect browser always resets the player to page 0, so an earlier
                // page from another session is not carried over.
                currentPage.put(uuid, 0);
                gui.openEffectList(player, 0);
            }
            case 31 -> gui.openItemCategories(player);
            case 33 -> gui.openRemoveEffects(player);
            case 49 -> player.closeInventory();
        }
    }

    // ── Shop ──────────────────────────────────────────────────────────────────

    private void handleShop(Player player, int slot) {
        // Slot 49 is the back button. Any other slot is turned into a material by the GUI, and a
        // null result means an empty or decorative slot.
        if (slot == 49) { gui.openMain(player); return; }
        Material mat = gui.getShopMaterialFromSlot(slot);
        if (mat == null) return;
        // The price comes from DivineLeadGUI's block shop table, keyed by the material that
        // getShopMaterialFromSlot returned for the clicked slot.
        int cost = DivineLeadGUI.BLOCK_SHOP.get(mat);
        if (divineManager.spendCelestialPoints(player.getUniqueId(), cost)) {
            // addItem returns the stacks that did not fit, and those are dropped at the player's
            // feet. This means a full inventory still receives all 64 items after points are
            // spent.
            player.getInventory().addItem(new ItemStack(mat, 64)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
            player.sendMessage(ChatColor.GREEN + "✅ Purchased 64x " + mat.name()
                    + " for " + cost + " points!");
            gui.openShop(player); // refresh menu
        } else {
            player.sendMessage(ChatColor.RED + "⚠ Not enough points! Need " + cost + ".");
        }
    }

    // ── Pet list ──────────────────────────────────────────────────────────────

    private void handlePetList(Player player, InventoryClickEvent event) {
        if (event.getRawSlot() == 49) {
            gui.openMain(player); return;
        }
        ItemStack item = event.getCurrentItem();
        // Empty slots and items without meta are ignored before the persistent data lookup.
        if (item == null || item.getItemMeta() == null) return;
        // The pet is identified by the quarazo:celestial_mob_uuid string stored on the
        // clicked icon. Icons without it, such as fillers, are ignored.
        String mobUUIDStr = item.getItemMeta().getPersistentDataContainer()
                .get(new NamespacedKey("quarazo", "celestial_mob_uuid"),
                     PersistentDataType.STRING);
        if (mobUUIDStr == null) return;
        // A UUID string in the wrong format would make UUID.fromString throw, so the stored value
        // must be written in standard UUID form.
        UUID mobUUID = UUID.fromString(mobUUIDStr);
        // store selected mob for stat editing
        divineManager.addCelestialConfiguredPet(player.getUniqueId(), mobUUID);
        gui.openPetStats(player, mobUUID);
    }

    // ── Pet stat editor ───────────────────────────────────────────────────────

    private void handlePetStats(Player player, int slot) {
        // Retrieve the currently selected mob from metadata
        String mobUUIDStr = player.hasMetadata("bl_celestial_mob")
                ? player.getMetadata("bl_celestial_mob").get(0).asString()
                : null;
        // This handler finds the pet through the player's "bl_celestial_mob" metadata. If the
        // player has no such metadata, every click in the stat window does nothing.
        if (mobUUIDStr == null) return;
        UUID   mobUUID = UUID.fromString(mobUUIDStr);
        Entity entity  = Bukkit.getEntity(mobUUID);
        // Bukkit.getEntity finds only loaded entities, so a pet in an unloaded chunk cannot be
        // edited even if it is still registered.
        if (!(entity instanceof LivingEntity mob)) {
            player.sendMessage(ChatColor.RED + "⚠ Pet is not currently loaded — get near it first!");
            return;
        }

        // Current values are read from TamedMobManager's stored data rather than from the entity's
        // attributes, and each button changes those stored values.
        double curHealth = tamedManager.getMobHealth(mobUUID);
        double curSpeed  = tamedManager.getMobSpeed(mobUUID);
        int    curJump   = tamedManager.getMobJump(mobUUID);

        switch (slot) {
            case 11 -> { // Health +
                // Health is in half-hearts: each click adds 20 (10 hearts) up to
                // DivineLeadManager's cap. For example, 40 becomes 60, which the message shows as
                // 30.0 hearts.
                double newHealth = Math.min(curHealth + 20.0, DivineLeadManager.MAX_CELESTIAL_PET_HEALTH);
                applyHealth(mob, mobUUID, newHealth);
                player.sendMessage(ChatColor.GREEN + "❤ Health set to " + (newHealth / 2) + " hearts");
                gui.openPetStats(player, mobUUID);
            }
            case 12 -> { // Health -
                // Lowering health stops at 2.0, which is one heart. For example, 10 minus 20 would
                // be -10, so the value is set to 2.0 instead.
                double newHealth = Math.max(curHealth - 20.0, 2.0);
                applyHealth(mob, mobUUID, newHealth);
                player.sendMessage(ChatColor.GRAY + "❤ Health set to " + (newHealth / 2) + " hearts");
                gui.openPetStats(player, mobUUID);
            }
            case 15 -> { // Speed +
                // Raising speed adds 0.05 per click. Lowering it stops at 0.05; for example, 0.08
                // minus 0.05 gives 0.03, which is raised to 0.05.
                double newSpeed = curSpeed + 0.05;
                applySpeed(mob, mobUUID, newSpeed);
                player.sendMessage(ChatColor.GREEN + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                gui.openPetStats(player, mobUUID);
            }
            case 16 -> { // Speed -
                double newSpeed = Math.max(curSpeed - 0.05, 0.05);
                applySpeed(mob, mobUUID, newSpeed);
                player.sendMessage(ChatColor.GRAY + "⚡ Speed set to " + String.format("%.2f", newSpeed));
                gui.openPetStats(player, mobUUID);
            }
            case 18 -> gui.openPetList(player);
            case 20 -> { // Jump +
                // Jump stays between 0 and 5. The new value is stored first, and then applyStats
                // is called with the stored speed and health so that the stats are reapplied after
                // the change.
                int newJump = Math.min(curJump + 1, 5);
                tamedManager.setMobJump(mobUUID, newJump);
                tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                        curSpeed, curHealth);
                tamedManager.save();
                player.sendMessage(ChatColor.GREEN + "⬆ Jump set to " + newJump);
                gui.openPetStats(player, mobUUID);
            }
            case 21 -> { // Jump -
                int newJump = Math.max(curJump - 1, 0);
                tamedManager.setMobJump(mobUUID, newJump);
                tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                        curSpeed, curHealth);
                tamedManager.save();
                player.sendMessage(ChatColor.GRAY + "⬆ Jump set to " + newJump);
                gui.openPetStats(player, mobUUID);
            }
        }
    }

    private void applyHealth(LivingEntity mob, UUID mobUUID, double newHealth) {
        AttributeInstance attr = mob.getAttribute(Attribute.MAX_HEALTH);
        // The current health is limited to the new maximum so that a lower cap never leaves the
        // mob with more health than its maximum. Raising the cap does not heal the mob.
        if (attr != null) { attr.setBaseValue(newHealth); mob.setHealth(Math.min(mob.getHealth(), newHealth)); }
        tamedManager.setMobHealth(mobUUID, newHealth);
        // After the attribute is set directly, the stored value is updated and applyStats runs
        // with the stored speed. save then writes the change so it lasts past a restart.
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                tamedManager.getMobSpeed(mobUUID), newHealth);
        tamedManager.save();
    }

    private void applySpeed(LivingEntity mob, UUID mobUUID, double newSpeed) {
        AttributeInstance attr = mob.getAttribute(Attribute.MOVEMENT_SPEED);
        if (attr != null) attr.setBaseValue(newSpeed);
        tamedManager.setMobSpeed(mobUUID, newSpeed);
        // Like applyHealth, but for movement speed; the stored health is passed so applyStats
        // receives both current values.
        tamedManager.applyStats(mob, tamedManager.getOwner(mobUUID),
                newSpeed, tamedManager.getMobHealth(mobUUID));
        tamedManager.save();
    }

    // ── Daily Summon ──────────────────────────────────────────────────────────

    private void doDailySummon(Player player) {
        UUID uuid = player.getUniqueId();
        // DivineLeadManager decides whether the summon is available. When it is not, nothing
        // spawns and the menu stays open.
        if (!divineManager.canUseDailySummon(uuid)) {
            player.sendMessage(ChatColor.RED +
                "⚠ You've already used your Divine Summon today. Come back tomorrow!");
            return;
        }

        // Each of the nine types has an equal chance. The mob spawns two blocks along the x axis
        // from the player.
        EntityType type = SUMMONABLE[new Random().nextInt(SUMMONABLE.length)];
        Entity entity = player.getWorld().spawnEntity(
                player.getLocation().add(2, 0, 0), type);

        // Register as tamed if it's a living entity
        if (entity instanceof LivingEntity mob) {
            MobData.MountStats stats = MobData.getMountStats(type);
            // Without catalogued mount stats, the defaults are speed 0.3 and health 20.0. With
            // stats, the maxHealth value is doubled; for example, 50 becomes 100.
            double speed  = stats != null ? stats.maxSpeed()  : 0.3;
            double health = stats != null ? stats.maxHealth() * 2.0 : 20.0;
            int    jump   = MobData.getMaxJump(type);

            // The spawned mob is registered as tamed and owned by the summoning player, with no
            // taming step, before its stats are applied.
            tamedManager.completeTameDirectly(uuid, mob.getUniqueId(), speed, health, jump);
            tamedManager.applyStats(mob, uuid, speed, health);
        }

        // The daily use is recorded after the spawn, whatever type of entity was created.
        divineManager.useDailySummon(uuid);
        player.sendMessage(ChatColor.GOLD + "🐉 Your Divine Summon has appeared: "
                + ChatColor.YELLOW + type.name() + ChatColor.GOLD + "!");
        player.closeInventory();
        player.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING,
                player.getLocation(), 30, 1.0, 1.0, 1.0, 0.2);
    }

    // ── Potion effect browser ─────────────────────────────────────────────────

    private void handleEffectList(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        int  page = currentPage.getOrDefault(uuid, 0);

        // Slot 49 closes the menu, and slots 45 and 53 move back or forward one page. The page is
        // saved before the menu reopens, so the next click looks up effects on the page the player
        // is viewing.
        if (slot == 49) { player.closeInventory(); return; }
        if (slot == 45) {
            currentPage.put(uuid, page - 1);
            gui.openEffectList(player, page - 1);
            return;
        }
        if (slot == 53) {
            currentPage.put(uuid, page + 1);
            gui.openEffectList(player, page + 1);
            return;
        }

        PotionEffectType type = gui.getEffectFromListSlot(slot, page);
        if (type == null) return;
        // The chosen effect is remembered so that the level and duration screens can build on it.
        pendingEffect.put(uuid, type);
        gui.openLevelMenu(player, type);
    }

    private void handleEffectLevel(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        if (slot == 49) {
            gui.openEffectList(player, currentPage.getOrDefault(uuid, 0));
            return;
        }
        int level = gui.getLevelFromSlot(slot);
        // Integer.MIN_VALUE is the GUI's marker for a slot that holds no level. Checking for that
        // value lets a real level, even zero or a negative number, pass through.
        if (level == Integer.MIN_VALUE) return;
        PotionEffectType type = pendingEffect.get(uuid);
        // If no effect was chosen earlier, the click is ignored rather than opening a duration
        // menu with no effect.
        if (type == null) return;
        pendingLevel.put(uuid, level);
        gui.openDurationMenu(player, type, level);
    }

    private void handleEffectDuration(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        // Going back from the duration screen reopens the level menu for the effect chosen
        // earlier, if there is one.
        if (slot == 49) {
            PotionEffectType type = pendingEffect.get(uuid);
            if (type != null) gui.openLevelMenu(player, type);
            return;
        }
        int minutes = gui.getDurationFromSlot(slot);
        if (minutes == Integer.MIN_VALUE) return;

        PotionEffectType type  = pendingEffect.get(uuid);
        Integer          level  = pendingLevel.get(uuid);
        // Both earlier choices are required. If either is missing, no points are spent and no
        // effect is applied.
        if (type == null || level == null) return;

        // Deduct points
        if (!divineManager.spendCelestialPoints(uuid, CelestialLeadGUI.POINTS_PER_EFFECT)) {
            player.sendMessage(ChatColor.RED + "⚠ Not enough Celestial points! Need "
                    + CelestialLeadGUI.POINTS_PER_EFFECT + ".");
            return;
        }

        // A minutes value of -1 means an endless effect and is passed as -1 ticks; otherwise
        // minutes become ticks at 20 per second. For example, 5 minutes gives 5 × 60 × 20 = 6000
        // ticks.
        int durationTicks = (minutes == -1) ? -1 : minutes * 60 * 20;
        int amplifier     = level - 1; // Minecraft amplifier starts at 0 = level 1

        // The three booleans turn off the ambient look, show particles and show the icon. Adding a
        // potion effect with a type the player already has replaces that effect.
        player.addPotionEffect(new PotionEffect(
                type, durationTicks, amplifier, false, true, true));

        // The message uses "forever" for -1, and otherwise the singular or plural form; for
        // example, 1 gives "for 1 minute" and 3 gives "for 3 minutes".
        String durationMsg = minutes == -1 ? "forever" : "for " + minutes + " minute"
                + (minutes == 1 ? "" : "s");
        player.sendMessage(ChatColor.LIGHT_PURPLE + "✦ Applied "
                + type.getKey().getKey() + " level " + level + " " + durationMsg
                + "! (-" + CelestialLeadGUI.POINTS_PER_EFFECT + " points)");
        player.closeInventory();
    }

    // ── Remove effects ────────────────────────────────────────────────────────

    private void handleRemoveEffects(Player player, int slot) {
        if (slot == 18) { gui.openMain(player); return; }
        if (slot == 22) {
            // Remove all
            for (PotionEffect e : new ArrayList<>(player.getActivePotionEffects())) {
                player.removePotionEffect(e.getType());
            }
            player.sendMessage(ChatColor.WHITE + "✖ All effects removed.");
            player.closeInventory();
            return;
        }
        PotionEffectType type =
                gui.getEffectFromRemoveSlot(slot, player);
        if (type == null) return;
        player.removePotionEffect(type);
        player.sendMessage(ChatColor.WHITE + "✖ Removed " + type.getKey().getKey() + ".");
        // The window reopens after each removal so the removed effect's icon disappears.
        gui.openRemoveEffects(player); // refresh
    }

    // ── Item spawner ──────────────────────────────────────────────────────────

    private void handleItemCategory(Player player, int slot) {
        if (slot == 49) { gui.openMain(player); return; }
        CelestialItemCatalog.Category cat = gui.getCategoryFromSlot(slot);
        if (cat == null) return;
        UUID uuid = player.getUniqueId();
        pendingCategory.put(uuid, cat);
        // A category with no entry in the catalog gets an empty list, so the list screen opens
        // with nothing to choose.
        List<Material> list = CelestialItemCatalog.ITEMS.getOrDefault(cat, List.of());
        pendingItemList.put(uuid, list);
        pendingItemPage.put(uuid, 0);
        gui.openItemList(player, cat, 0);
    }

    private void handleItemList(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        int  page = pendingItemPage.getOrDefault(uuid, 0);
        List<Material> list = pendingItemList.getOrDefault(uuid, List.of());

        if (slot == 49) {
            CelestialItemCatalog.Category cat = pendingCategory.get(uuid);
            // The back button uses pendingCategory to tell which screen led here: with a category
            // it returns to the category menu, and after a search (where the category is cleared)
            // it closes the window.
            if (cat != null) gui.openItemCategories(player);
            else             player.closeInventory();
            return;
        }
        if (slot == 45) {
            // Paging saves the new page number first, so that handleItemAmount's back button and
            // the next item lookup use the page being shown.
            pendingItemPage.put(uuid, page - 1);
            reopenItemList(player, uuid, page - 1);
            return;
        }
        if (slot == 53) {
            pendingItemPage.put(uuid, page + 1);
            reopenItemList(player, uuid, page + 1);
            return;
        }

        // The item is looked up in the stored list using the slot and page, so category lists and
        // search results use the same lookup.
        Material mat = gui.getItemFromListSlot(slot, list, page);
        if (mat == null) return;
        pendingItem.put(uuid, mat);
        gui.openItemAmount(player, mat);
    }

    private void reopenItemList(Player player, UUID uuid, int page) {
        // The list screen is rebuilt from the category when there is one; otherwise it is rebuilt
        // from the stored search results.
        CelestialItemCatalog.Category cat = pendingCategory.get(uuid);
        List<Material> list = pendingItemList.getOrDefault(uuid, List.of());
        if (cat != null)
            gui.openItemList(player, cat, page);
        else
            gui.openSearchResults(player, list, page);
    }

    private void handleItemAmount(Player player, int slot) {
        UUID uuid = player.getUniqueId();
        // Slot 22 is back and returns to the list at the saved page. It does nothing if no item
        // was chosen.
        if (slot == 22) {
            Material mat = pendingItem.get(uuid);
            if (mat != null) reopenItemList(player, uuid, pendingItemPage.getOrDefault(uuid, 0));
            return;
        }
        int amount = gui.getAmountFromSlot(slot);
        // -1 is the GUI's marker for a slot that holds no amount.
        if (amount == -1) return;

        Material mat = pendingItem.get(uuid);
        if (mat == null) return;

        // The total price is the catalogue price per item times the amount; for example, a price
        // of 4 with an amount of 64 costs 256 points.
        int totalCost = CelestialItemCatalog.getCost(mat) * amount;
        if (!divineManager.spendCelestialPoints(uuid, totalCost)) {
            player.sendMessage(ChatColor.RED + "⚠ Not enough Celestial points! Need "
                    + totalCost + ".");
            return;
        }
        // Items that do not fit in the inventory are dropped at the player's feet, so paid items
        // are never lost.
        player.getInventory().addItem(new ItemStack(mat, amount)).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        player.sendMessage(ChatColor.GREEN + "✅ Received " + amount + "x "
                + mat.name() + " (-" + totalCost + " points)");
        player.closeInventory();
    }
}
