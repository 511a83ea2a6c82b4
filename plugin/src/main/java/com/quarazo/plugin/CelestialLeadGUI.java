/*
 * Builds the chest menus for the Celestial feature and turns clicked slot numbers back into the
 * choice they show. Each open method creates a fresh inventory with no holder, so only its title
 * string tells the menus apart. It then draws a glass border, places display items at a fixed slot
 * array and opens it for the player. Each get...FromSlot method repeats the same slot array and
 * list order, so a click resolves to the same block, effect, level, duration, amount, category or
 * item that was drawn there. Point balances and pet stats come from the two managers given to the
 * constructor. openPetStats leaves the chosen mob on the player as metadata.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * CelestialLeadGUI - GUI menus for the Celestial Lead ability.
 */
public class CelestialLeadGUI {

    /**
     * Titles mix colour codes with text; since every inventory is created with a null holder,
     * these exact strings are the only marker of which menu is open, so any change must be matched
     * wherever titles are compared.
     */
    public static final String MAIN_TITLE          = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "✦ Celestial Menu";
    public static final String SHOP_TITLE          = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "📦 Celestial Block Shop";
    public static final String PET_LIST_TITLE      = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🐾 Celestial Pets";
    public static final String PET_STATS_TITLE     = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "⚙ Celestial Pet Stats";
    public static final String EFFECT_LIST_TITLE   = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "✦ Choose an Effect";
    public static final String EFFECT_LEVEL_TITLE  = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "✦ Choose a Level";
    public static final String EFFECT_DURATION_TITLE = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "✦ Choose a Duration";
    public static final String REMOVE_EFFECTS_TITLE = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "✦ Remove Effects";
    public static final String ITEM_CATEGORY_TITLE  = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🎁 Item Select";
    public static final String ITEM_LIST_TITLE      = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🎁 Choose an Item";
    public static final String ITEM_AMOUNT_TITLE    = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🎁 Choose an Amount";

    /**
     * Sixteen levels for the sixteen slots in openLevelMenu and getLevelFromSlot; a seventeenth
     * entry would never be drawn or resolved.
     */
    public static final int[] LEVEL_OPTIONS  = {1, 2, 3, 4, 6, 7, 8, 9, 10, 15, 20, 25, 50, 100, 150, 255};
    /**
     * Nine durations fill the nine slots of the duration menu; openDurationMenu labels -1 as
     * "Infinite", and getDurationFromSlot hands -1 back unchanged.
     */
    public static final int[] DURATION_MINUTES = {1, 2, 3, 5, 10, 15, 20, 50, -1}; // -1 = infinite
    /**
     * Four amounts, paired by index with slots 11, 12, 14 and 15 in openItemAmount and
     * getAmountFromSlot.
     */
    public static final int[] STACK_AMOUNTS = {1, 16, 32, 64};
    /**
     * One flat price, shown the same on every duration button whatever the level or length chosen.
     */
    public static final int POINTS_PER_EFFECT = 100;

    /**
     * Three rows of seven slots inside the border, so one item page holds 21 entries;
     * openItemListInternal and getItemFromListSlot both page with this array's length, which keeps
     * their index maths in step.
     */
    private static final int[] ITEM_LIST_SLOTS = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

    private final DivineLeadManager divineManager;
    private final TamedMobManager tamedManager;

    public CelestialLeadGUI(DivineLeadManager divineManager, TamedMobManager tamedManager) {
        this.divineManager = divineManager;
        this.tamedManager  = tamedManager;
    }

    /**
     * Slot numbers here are the only link to whatever handles clicks on this menu, so moving an
     * item means moving the matching check too.
     */
    public void openMain(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, MAIN_TITLE);
        fillBorder(inv);
        // The balance is read once when the menu opens; the star shows that value until the menu
        // is reopened.
        int points = divineManager.getCelestialPoints(player.getUniqueId());

        // Row 1: Points + Shop + Heal/Feed
        inv.setItem(10, makeItem(Material.NETHER_STAR,
                ChatColor.LIGHT_PURPLE + "✦ Celestial Points: " + points,
                "You have " + points + "/" + DivineLeadManager.CELESTIAL_STARTING_POINTS + " points",
                "Resets daily!"));
        inv.setItem(12, makeItem(Material.GOLDEN_APPLE,
                ChatColor.GREEN + "❤ Heal & Feed Self",
                "Cost: 10 points",
                "Fully heals and feeds you"));
        inv.setItem(14, makeItem(Material.CHEST,
                ChatColor.AQUA + "📦 Block Shop",
                "Spend points on blocks",
                "Common=10, Uncommon=25, Rare=250, Epic=500"));

        // Row 2: Pet stats + Daily Summon + Effect Menu
        inv.setItem(20, makeItem(Material.BONE,
                ChatColor.LIGHT_PURPLE + "🐾 Configure Pet Stats",
                "Customize health/speed/jump",
                "No pet limit, much higher caps than Divine"));

        // Read at open time; it picks both the green or red name and which lore line is shown.
        boolean canSummon = divineManager.canUseDailySummon(player.getUniqueId());
        inv.setItem(22, makeItem(Material.DRAGON_EGG,
                (canSummon ? ChatColor.GREEN : ChatColor.RED) + "🐉 Daily Divine Summon",
                canSummon ? "Click to summon ANY mob, fully tamed!" : "Already used today — come back tomorrow!",
                "Resets every 24 hours"));

        inv.setItem(24, makeItem(Material.POTION,
                ChatColor.LIGHT_PURPLE + "✦ Effect Menu",
                "Grant yourself any potion effect",
                "Pick effect, level, and duration"));

        // Row 3: Items + Remove Effects
        inv.setItem(31, makeItem(Material.ENDER_CHEST,
                ChatColor.GOLD + "🎁 Item Select",
                "Browse and buy ANY item in the game",
                "Type /quarazo itemsearch <name> to search directly"));

        inv.setItem(33, makeItem(Material.MILK_BUCKET,
                ChatColor.WHITE + "✖ Remove Effects",
                "Clear one effect, or all of them",
                "Free of charge"));

        inv.setItem(49, makeItem(Material.BARRIER,
                ChatColor.RED + "✖ Close",
                "Close this menu"));

        player.openInventory(inv);
    }

    /**
     * Draws at most 15 shop entries, one per slot in map iteration order; getShopMaterialFromSlot
     * must walk the same map in the same order to resolve a click.
     */
    public void openShop(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, SHOP_TITLE);
        fillBorder(inv);
        int points = divineManager.getCelestialPoints(player.getUniqueId());
        inv.setItem(4, makeItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "✦ Your Points: " + points));

        // One slot per entry of BLOCK_SHOP; entries beyond the slots would never be shown or
        // clickable.
        int[] slots = {19,20,21,22,23,24,25,28,29,30,31,32,33,34,37};
        // Counts placed entries; the break below stops once all 15 slots are used.
        int i = 0;
        // entrySet here and keySet in getShopMaterialFromSlot visit the same map, so for an
        // unchanged map the nth entry drawn is the nth key resolved.
        for (var entry : DivineLeadGUI.BLOCK_SHOP.entrySet()) {
            if (i >= slots.length) break;
            Material mat = entry.getKey();
            int cost = entry.getValue();
            // Tiers by cost thresholds: cost 10 gives Common, 25 Uncommon, 100 falls past 10 and
            // 25 into Rare, and 500 passes 250 into Epic; the colour line uses the same cut-offs.
            String rarity = cost <= 10 ? "Common" : cost <= 25 ? "Uncommon" : cost <= 250 ? "Rare" : "Epic";
            ChatColor color = cost <= 10 ? ChatColor.WHITE : cost <= 25 ? ChatColor.GREEN : cost <= 250 ? ChatColor.AQUA : ChatColor.LIGHT_PURPLE;
            inv.setItem(slots[i], makeItem(mat,
                    color + mat.name() + " (" + rarity + ")",
                    ChatColor.GOLD + "Cost: " + cost + " points",
                    "Click to buy 1 stack (64)"));
            i++;
        }
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to Celestial menu"));
        player.openInventory(inv);
    }

    /**
     * Finds the clicked slot's position in the same 15-slot array, then walks the map's keys to
     * that position; slot 28 is position 7, so it returns the eighth key.
     */
    public Material getShopMaterialFromSlot(int slot) {
        int[] slots = {19,20,21,22,23,24,25,28,29,30,31,32,33,34,37};
        int idx = -1;
        for (int i = 0; i < slots.length; i++) if (slots[i] == slot) { idx = i; break; }
        // Border, header and back-button slots are not in the array and give null.
        if (idx == -1) return null;
        int i = 0;
        for (Material mat : DivineLeadGUI.BLOCK_SHOP.keySet()) {
            if (i == idx) return mat;
            i++;
        }
        // Reached when the slot's position is past the end of the map, such as slot 37 when the
        // map has fewer than 15 entries.
        return null;
    }

    /**
     * Lists up to 21 tamed mobs in the set's iteration order; any beyond 21 are not drawn.
     */
    public void openPetList(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, PET_LIST_TITLE);
        fillBorder(inv);
        Set<UUID> tamed = tamedManager.getTamedMobs(player.getUniqueId());
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        int i = 0;
        for (UUID mobUUID : tamed) {
            if (i >= slots.length) break;
            // Bukkit.getEntity gives null for a mob that is not loaded, so the type falls back to
            // a fixed label while stats still come from the manager.
            Entity e = Bukkit.getEntity(mobUUID);
            String typeName = e != null ? e.getType().name() : "Unloaded mob";
            String customName = tamedManager.getMobName(mobUUID);
            // A stored custom name takes over the title, and the type then moves into the first
            // lore line.
            String displayName = customName != null ? customName : typeName;

            List<String> lore = new ArrayList<>();
            if (customName != null) lore.add(ChatColor.GRAY + "Type: " + typeName);
            lore.add(ChatColor.AQUA + "⚡ Speed: " + String.format("%.2f", tamedManager.getMobSpeed(mobUUID)));
            // Health is stored in half-hearts; divide by 2 for hearts
            lore.add(ChatColor.RED + "❤ Health: " + String.format("%.0f", tamedManager.getMobHealth(mobUUID) / 2) + " hearts");
            lore.add(ChatColor.YELLOW + "⬆ Jump: " + tamedManager.getMobJump(mobUUID));
            lore.add(ChatColor.LIGHT_PURPLE + "Click to configure (no limit)");

            // The mob UUID travels inside the head item itself, so a click resolves the pet from
            // the item and not from the slot.
            inv.setItem(slots[i], makeMobItem(displayName, mobUUID, lore));
            i++;
        }
        // Slot 22 is only used for this notice when no pet took it, so the two never collide.
        if (tamed.isEmpty()) {
            inv.setItem(22, makeItem(Material.BARRIER, ChatColor.RED + "No tamed pets", "Tame a mob first!"));
        }
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to Celestial menu"));
        player.openInventory(inv);
    }

    /**
     * Three-row menu: fillBorder covers slots 0-8, 9, 17 and 18-26, and the jump row and back
     * button below are then placed over the bottom border row. This order matters, because calling
     * fillBorder last would wipe them.
     */
    public void openPetStats(Player player, UUID mobUUID) {
        Inventory inv = Bukkit.createInventory(null, 27, PET_STATS_TITLE);
        fillBorder(inv);

        double curSpeed = tamedManager.getMobSpeed(mobUUID);
        double curHealth = tamedManager.getMobHealth(mobUUID);
        int curJump = tamedManager.getMobJump(mobUUID);

        // Health row
        inv.setItem(10, makeItem(Material.RED_DYE, ChatColor.RED + "❤ Health: " + String.format("%.0f", curHealth / 2) + " hearts",
                "Current: " + String.format("%.0f", curHealth / 2) + " / 500 hearts"));
        // Lore text only; the step sizes and limits named on these buttons are not enforced in
        // this class.
        inv.setItem(11, makeItem(Material.LIME_DYE, ChatColor.GREEN + "+ Increase Health", "+10 hearts (much higher cap than Divine)"));
        inv.setItem(12, makeItem(Material.GRAY_DYE, ChatColor.GRAY + "- Decrease Health", "-10 hearts (min 1)"));

        // Speed row
        inv.setItem(14, makeItem(Material.SUGAR, ChatColor.AQUA + "⚡ Speed: " + String.format("%.2f", curSpeed), "No upper cap"));
        inv.setItem(15, makeItem(Material.LIME_DYE, ChatColor.GREEN + "+ Increase Speed", "+0.05 (no cap)"));
        inv.setItem(16, makeItem(Material.GRAY_DYE, ChatColor.GRAY + "- Decrease Speed", "-0.05 (min 0.05)"));

        // Jump row
        inv.setItem(19, makeItem(Material.RABBIT_FOOT, ChatColor.YELLOW + "⬆ Jump: " + curJump,
                "Permanent jump boost level"));
        inv.setItem(20, makeItem(Material.LIME_DYE, ChatColor.GREEN + "+ Increase Jump", "+1 level (max 5)"));
        inv.setItem(21, makeItem(Material.GRAY_DYE, ChatColor.GRAY + "- Decrease Jump", "-1 level (min 0)"));

        inv.setItem(18, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to pet list"));
        player.openInventory(inv);
        // Set after opening, because the plus and minus buttons carry no UUID; the mob id stays on
        // the player under this key until a later call with the same plugin replaces it.
        player.setMetadata("bl_celestial_mob", new FixedMetadataValue(
                JavaPlugin.getProvidingPlugin(CelestialLeadGUI.class), mobUUID.toString()));
    }

    /**
     * Pages are zero-based with 28 effects each, so page 1 starts at sorted index 28.
     */
    public void openEffectList(Player player, int page) {
        // Gather all effects sorted alphabetically — dynamically read from the Bukkit
        // Registry so this picks up every registered effect.
        List<PotionEffectType> allEffects = getSortedEffects();

        Inventory inv = Bukkit.createInventory(null, 54, EFFECT_LIST_TITLE);
        fillBorder(inv);
        // Four rows of seven, giving 28 slots per page.
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
        int start = page * slots.length;
        for (int i = 0; i < slots.length; i++) {
            int idx = start + i;
            // On the last page the loop stops early, leaving the rest of the slots empty.
            if (idx >= allEffects.size()) break;
            inv.setItem(slots[i], makeEffectItem(allEffects.get(idx)));
        }
        if (page > 0) inv.setItem(45, makeItem(Material.ARROW, ChatColor.GRAY + "← Previous Page", "Go back a page"));
        // A next arrow appears only if items remain past this page; with 30 effects, page 0 shows
        // one because 28 < 30, and page 1 shows none because 56 is not below 30.
        if (start + slots.length < allEffects.size()) inv.setItem(53, makeItem(Material.ARROW, ChatColor.GRAY + "Next Page →", "See more effects"));
        inv.setItem(49, makeItem(Material.BARRIER, ChatColor.RED + "✖ Close", "Close this menu"));
        player.openInventory(inv);
    }

    public void openLevelMenu(Player player, PotionEffectType type) {
        Inventory inv = Bukkit.createInventory(null, 54, EFFECT_LEVEL_TITLE);
        fillBorder(inv);
        // getKey().getKey() is the namespaced key without its namespace, such as "speed".
        inv.setItem(4, makeItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "Effect: " + type.getKey().getKey()));
        int[] slots = {19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38};
        // Bounded by both arrays, so the levels and slots stay paired one to one.
        for (int i = 0; i < LEVEL_OPTIONS.length && i < slots.length; i++) {
            inv.setItem(slots[i], makeItem(Material.POTION,
                    ChatColor.LIGHT_PURPLE + "Level " + LEVEL_OPTIONS[i],
                    "Click to choose a duration"));
        }
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Pick a different effect"));
        player.openInventory(inv);
    }

    /**
     * The chosen effect and level are only shown here and not stored in the inventory, so the
     * caller must keep them until a duration is clicked.
     */
    public void openDurationMenu(Player player, PotionEffectType type, int level) {
        Inventory inv = Bukkit.createInventory(null, 54, EFFECT_DURATION_TITLE);
        fillBorder(inv);
        int points = divineManager.getCelestialPoints(player.getUniqueId());
        inv.setItem(4, makeItem(Material.NETHER_STAR,
                ChatColor.LIGHT_PURPLE + "✦ Your Points: " + points,
                "Effect: " + type.getKey().getKey(),
                "Level: " + level,
                "Flat cost: " + POINTS_PER_EFFECT + " points, any duration"));
        int[] slots = {19,20,21,22,23,24,25,28,29};
        for (int i = 0; i < DURATION_MINUTES.length && i < slots.length; i++) {
            int minutes = DURATION_MINUTES[i];
            // 1 gives "1 minute", 5 gives "5 minutes" and -1 gives "Infinite".
            String label = minutes == -1 ? "Infinite" : minutes + " minute" + (minutes == 1 ? "" : "s");
            inv.setItem(slots[i], makeItem(Material.CLOCK,
                    ChatColor.AQUA + label,
                    "Cost: " + POINTS_PER_EFFECT + " points"));
        }
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Pick a different level"));
        player.openInventory(inv);
    }

    /**
     * Shows at most seven active effects, one row inside the border.
     */
    public void openRemoveEffects(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, REMOVE_EFFECTS_TITLE);
        fillBorder(inv);
        List<PotionEffectType> active = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) active.add(effect.getType());
        // Sorting by key path gives the order that getEffectFromRemoveSlot rebuilds at click time
        // from the player's effects as they are then.
        active.sort(Comparator.comparing(t -> t.getKey().getKey()));
        int[] slots = {10,11,12,13,14,15,16};
        for (int i = 0; i < active.size() && i < slots.length; i++) {
            PotionEffectType type = active.get(i);
            inv.setItem(slots[i], makeItem(Material.MILK_BUCKET,
                    ChatColor.AQUA + type.getKey().getKey(),
                    "Click to remove this effect"));
        }
        if (active.isEmpty()) {
            // The notice shares slot 13 with the effect buttons, but it is placed only when the
            // list is empty.
            inv.setItem(13, makeItem(Material.BARRIER, ChatColor.GRAY + "No active effects", ""));
        }
        inv.setItem(22, makeItem(Material.TNT, ChatColor.RED + "✖ Remove ALL Effects", "Clears every active effect"));
        inv.setItem(18, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to Celestial menu"));
        player.openInventory(inv);
    }

    /**
     * Rebuilds the sorted list of active effects, then maps the slot to its position; slot 12 is
     * position 2, the third effect by name.
     */
    public PotionEffectType getEffectFromRemoveSlot(int slot, Player player) {
        List<PotionEffectType> active = new ArrayList<>();
        for (PotionEffect effect : player.getActivePotionEffects()) active.add(effect.getType());
        active.sort(Comparator.comparing(t -> t.getKey().getKey()));
        int[] slots = {10,11,12,13,14,15,16};
        int idx = -1;
        for (int i = 0; i < slots.length; i++) if (slots[i] == slot) { idx = i; break; }
        // Gives null for slots outside the row, or for positions past the number of active
        // effects.
        if (idx == -1 || idx >= active.size()) return null;
        return active.get(idx);
    }

    /**
     * Categories, slots and icons are paired by index in enum declaration order, so icons[i]
     * belongs to the i-th category; only the first twelve categories can be drawn.
     */
    public void openItemCategories(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, ITEM_CATEGORY_TITLE);
        fillBorder(inv);
        CelestialItemCatalog.Category[] cats = CelestialItemCatalog.Category.values();
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23};
        Material[] icons = {Material.STONE, Material.IRON_PICKAXE, Material.IRON_SWORD,
                Material.IRON_CHESTPLATE, Material.POTION, Material.OAK_SAPLING,
                Material.COOKED_BEEF, Material.BREWING_STAND, Material.REDSTONE,
                Material.PAINTING, Material.TNT, Material.CHEST};
        for (int i = 0; i < cats.length && i < slots.length; i++) {
            // getOrDefault makes a category with no list show "0 items" instead of failing.
            int count = CelestialItemCatalog.ITEMS.getOrDefault(cats[i], List.of()).size();
            inv.setItem(slots[i], makeItem(icons[i],
                    ChatColor.GOLD + CelestialItemCatalog.getCategoryLabel(cats[i]),
                    count + " items", "Click to browse"));
        }
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to Celestial menu"));
        player.openInventory(inv);
    }

    /**
     * Uses the same slot array and enum order as openItemCategories; gives null when the slot
     * holds no category.
     */
    public CelestialItemCatalog.Category getCategoryFromSlot(int slot) {
        CelestialItemCatalog.Category[] cats = CelestialItemCatalog.Category.values();
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23};
        for (int i = 0; i < slots.length && i < cats.length; i++) {
            if (slots[i] == slot) return cats[i];
        }
        return null;
    }

    /**
     * A category with no entry opens as an empty list.
     */
    public void openItemList(Player player, CelestialItemCatalog.Category category, int page) {
        List<Material> items = CelestialItemCatalog.ITEMS.getOrDefault(category, List.of());
        openItemListInternal(player, items, page, CelestialItemCatalog.getCategoryLabel(category));
    }

    /**
     * Search results use the same page layout, so the caller must keep the results list, since
     * getItemFromListSlot needs it to resolve a click.
     */
    public void openSearchResults(Player player, List<Material> results, int page) {
        openItemListInternal(player, results, page, "Search Results");
    }

    /**
     * Pages hold 21 items each, so page 2 starts at index 42; the label ends up as the close
     * button's lore.
     */
    private void openItemListInternal(Player player, List<Material> items, int page, String label) {
        Inventory inv = Bukkit.createInventory(null, 54, ITEM_LIST_TITLE);
        fillBorder(inv);
        // The start index is derived from the same page maths that getItemFromListSlot uses, so
        // the same list and page resolve a click to the item drawn.
        int start = page * ITEM_LIST_SLOTS.length;
        for (int i = 0; i < ITEM_LIST_SLOTS.length; i++) {
            int idx = start + i;
            if (idx >= items.size()) break;
            Material mat = items.get(idx);
            int cost = CelestialItemCatalog.getCost(mat);
            inv.setItem(ITEM_LIST_SLOTS[i], makeItem(mat,
                    ChatColor.GOLD + mat.name(),
                    "Base cost: " + cost + " points (x1)",
                    "Click to choose an amount"));
        }
        if (page > 0) inv.setItem(45, makeItem(Material.ARROW, ChatColor.GRAY + "← Previous Page", "Go back a page"));
        if (start + ITEM_LIST_SLOTS.length < items.size()) inv.setItem(53, makeItem(Material.ARROW, ChatColor.GRAY + "Next Page →", "See more items"));
        inv.setItem(49, makeItem(Material.BARRIER, ChatColor.RED + "✖ Close", label));
        player.openInventory(inv);
    }

    /**
     * Slot 19 is position 7, so on page 1 it resolves to index 21 + 7 = 28 of the given list; the
     * list and page must be the ones used to draw the menu.
     */
    public Material getItemFromListSlot(int slot, List<Material> items, int page) {
        int idx = -1;
        for (int i = 0; i < ITEM_LIST_SLOTS.length; i++) {
            if (ITEM_LIST_SLOTS[i] == slot) { idx = i; break; }
        }
        if (idx == -1) return null;
        int target = page * ITEM_LIST_SLOTS.length + idx;
        if (target < 0 || target >= items.size()) return null;
        return items.get(target);
    }

    /**
     * Each button's price is the base cost times its amount, so a base of 5 shows 320 points for
     * x64.
     */
    public void openItemAmount(Player player, Material mat) {
        Inventory inv = Bukkit.createInventory(null, 27, ITEM_AMOUNT_TITLE);
        fillBorder(inv);
        int baseCost = CelestialItemCatalog.getCost(mat);
        inv.setItem(4, makeItem(mat, ChatColor.GOLD + mat.name(), "Base cost: " + baseCost + " points per item"));
        int[] slots = {11,12,14,15};
        for (int i = 0; i < STACK_AMOUNTS.length && i < slots.length; i++) {
            int amount = STACK_AMOUNTS[i];
            int totalCost = baseCost * amount;
            inv.setItem(slots[i], makeItem(Material.PAPER,
                    ChatColor.AQUA + "x" + amount,
                    "Cost: " + totalCost + " points"));
        }
        inv.setItem(22, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Pick a different item"));
        player.openInventory(inv);
    }

    /**
     * Gives -1 for any slot that is not an amount button.
     */
    public int getAmountFromSlot(int slot) {
        int[] slots = {11,12,14,15};
        for (int i = 0; i < slots.length && i < STACK_AMOUNTS.length; i++) {
            if (slots[i] == slot) return STACK_AMOUNTS[i];
        }
        return -1;
    }

    /**
     * Returns a sorted-by-name list of every PotionEffectType currently
     * registered with Bukkit, read live from the Registry.
     */
    private List<PotionEffectType> getSortedEffects() {
        List<PotionEffectType> allEffects = new ArrayList<>();
        for (PotionEffectType type : Registry.EFFECT) allEffects.add(type);
        // Sorts by key path, as openRemoveEffects does, so openEffectList and
        // getEffectFromListSlot share one stable order.
        allEffects.sort(Comparator.comparing(t -> t.getKey().getKey()));
        return allEffects;
    }

    /**
     * Slot 10 on page 2 is position 0, so it maps to sorted index 56; null for non-effect slots or
     * past the end.
     */
    public PotionEffectType getEffectFromListSlot(int slot, int page) {
        List<PotionEffectType> allEffects = getSortedEffects();
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38,39,40,41,42,43};
        int idx = -1;
        for (int i = 0; i < slots.length; i++) if (slots[i] == slot) { idx = i; break; }
        if (idx == -1) return null;
        int target = page * slots.length + idx;
        if (target < 0 || target >= allEffects.size()) return null;
        return allEffects.get(target);
    }

    /**
     * Integer.MIN_VALUE marks no match, a value no real entry uses.
     */
    public int getLevelFromSlot(int slot) {
        int[] slots = {19,20,21,22,23,24,25,28,29,30,31,32,33,34,37,38};
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot && i < LEVEL_OPTIONS.length) return LEVEL_OPTIONS[i];
        }
        // Returned for every slot that is not one of the level buttons.
        return Integer.MIN_VALUE;
    }

    /**
     * -1 is a real answer here (infinite), so no match is signalled with Integer.MIN_VALUE
     * instead.
     */
    public int getDurationFromSlot(int slot) {
        int[] slots = {19,20,21,22,23,24,25,28,29};
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot && i < DURATION_MINUTES.length) return DURATION_MINUTES[i];
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The UUID is saved as a string under quarazo:celestial_mob_uuid. If the item has no meta, a
     * plain head comes back with no UUID and no name.
     */
    private ItemStack makeMobItem(String name, UUID uuid, List<String> lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + name);
            meta.setLore(lore);
            meta.getPersistentDataContainer().set(
                    new NamespacedKey("quarazo", "celestial_mob_uuid"),
                    PersistentDataType.STRING, uuid.toString());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Shows the effect's key path as its name, as the level and remove menus do, so all three
     * menus label effects the same way.
     */
    private ItemStack makeEffectItem(PotionEffectType type) {
        ItemStack item = new ItemStack(Material.POTION);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + type.getKey().getKey());
            meta.setLore(List.of(ChatColor.GRAY + "Click to choose a level"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Each lore line starts in gray, so a colour code passed in at the start of a line, like GOLD,
     * overrides it; with no lore arguments the lore is an empty list.
     */
    private ItemStack makeItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> l = new ArrayList<>();
            for (String s : lore) l.add(ChatColor.GRAY + s);
            meta.setLore(l);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * For 54 slots this fills 0-8, 45-53 and the side slots 9, 17, 18, 26 and on to 36 and 44; for
     * 27 slots the sides are only 9 and 17. It overwrites whatever is there, so every menu calls
     * it before placing items.
     */
    private void fillBorder(Inventory inv) {
        // One shared stack is placed in every border slot; a blank name keeps the pane from
        // showing its default item name.
        ItemStack glass = makeItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        int size = inv.getSize();
        int rows = size / 9;
        for (int i = 0; i < 9; i++) inv.setItem(i, glass);
        for (int i = size - 9; i < size; i++) inv.setItem(i, glass);
        for (int i = 1; i < rows - 1; i++) {
            inv.setItem(i * 9, glass);
            inv.setItem(i * 9 + 8, glass);
        }
    }
}
