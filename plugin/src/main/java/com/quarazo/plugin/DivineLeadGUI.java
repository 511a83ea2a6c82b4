/*
 * Builds the Divine Lead chest menus (main menu, block shop, pet list and per-pet stats), gives
 * each a glass border and labelled icons, then opens it for the player. Point balances and summon
 * availability come from DivineLeadManager, and pet lists and stats come from TamedMobManager.
 * Click handling lives elsewhere. It recognises each menu by its exact title and reacts to fixed
 * slot numbers, so the titles and slot positions here are a contract with that handler. Two values
 * pass across to it: the mob UUID written into each pet head's persistent data, and the player
 * metadata set when the stats menu opens.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;

public class DivineLeadGUI {

    /**
     * The titles double as menu identifiers: the click listener compares the open view's title to
     * these exact strings, so each one must stay distinct from the others.
     */
    public static final String MAIN_TITLE =
        ChatColor.GOLD + "" + ChatColor.BOLD + "✦ Divine Lead ✦";
    public static final String PET_LIST_TITLE =
        ChatColor.GOLD + "" + ChatColor.BOLD + "🐾 Configure Pets";
    public static final String PET_STATS_TITLE =
        ChatColor.GOLD + "" + ChatColor.BOLD + "⚙ Pet Stats";
    public static final String SHOP_TITLE =
        ChatColor.GOLD + "" + ChatColor.BOLD + "📦 Block Shop";

    private final QuaraZo plugin;
    private final DivineLeadManager divineManager;
    private final TamedMobManager tamedManager;

    // Shop items and costs
    public static final Map<Material, Integer> BLOCK_SHOP = new LinkedHashMap<>();
    static {
        // Common (10 points)
        BLOCK_SHOP.put(Material.DIRT, 10);
        // Entry order matters, and LinkedHashMap keeps it. The shop layout and
        // getShopMaterialFromSlot both pair the nth entry with the nth shop slot. For example, the
        // 8th entry, GLASS, lands in slot 28.
        BLOCK_SHOP.put(Material.SAND, 10);
        BLOCK_SHOP.put(Material.OAK_LOG, 10);
        BLOCK_SHOP.put(Material.COBBLESTONE, 10);
        BLOCK_SHOP.put(Material.GRAVEL, 10);
        // Uncommon (25 points)
        BLOCK_SHOP.put(Material.IRON_BLOCK, 25);
        BLOCK_SHOP.put(Material.GOLD_BLOCK, 25);
        BLOCK_SHOP.put(Material.GLASS, 25);
        BLOCK_SHOP.put(Material.TERRACOTTA, 25);
        // Rare (250 points)
        BLOCK_SHOP.put(Material.DIAMOND_BLOCK, 250);
        BLOCK_SHOP.put(Material.EMERALD_BLOCK, 250);
        BLOCK_SHOP.put(Material.LAPIS_BLOCK, 250);
        // Epic (500 points)
        BLOCK_SHOP.put(Material.NETHERITE_BLOCK, 500);
        BLOCK_SHOP.put(Material.BEACON, 500);
        BLOCK_SHOP.put(Material.SHULKER_BOX, 500);
    }

    public DivineLeadGUI(QuaraZo plugin, DivineLeadManager divineManager, TamedMobManager tamedManager) {
        this.plugin        = plugin;
        this.divineManager = divineManager;
        this.tamedManager  = tamedManager;
    }

    // ── Main Menu ──────────────────────────────────────────────────────────────

    public void openMain(Player player) {
        // The menu has 54 slots, six rows. The border goes in first so the icons placed afterwards
        // replace the glass where they overlap, as the close button at slot 49 does in the bottom
        // row.
        Inventory inv = Bukkit.createInventory(null, 54, MAIN_TITLE);
        fillBorder(inv);

        // The points shown are read once, when the menu opens. Actions that spend points reopen
        // the menu to show the new balance.
        int points = divineManager.getPoints(player.getUniqueId());

        // Points display
        inv.setItem(11, makeItem(Material.NETHER_STAR,
            ChatColor.GOLD + "✦ Tame Points: " + points,
            "You have " + points + "/" + DivineLeadManager.STARTING_POINTS + " points",
            "Resets daily!"));

        // Heal & feed
        inv.setItem(13, makeItem(Material.GOLDEN_APPLE,
            ChatColor.GREEN + "❤ Heal & Feed Self",
            "Cost: 10 points",
            "Fully heals and feeds you"));

        // Block shop
        inv.setItem(15, makeItem(Material.CHEST,
            ChatColor.AQUA + "📦 Block Shop",
            "Spend tame points on blocks",
            "Common=10, Uncommon=25, Rare=250, Epic=500"));

        // Pet config
        inv.setItem(29, makeItem(Material.BONE,
            ChatColor.LIGHT_PURPLE + "🐾 Configure Pet Stats",
            "Customize health/speed/jump for up to " + DivineLeadManager.MAX_CONFIGURED_PETS + " pets",
            "Max 50 hearts health per pet"));

        // Daily summon
        boolean canSummon = divineManager.canUseDailySummon(player.getUniqueId());
        // canSummon only sets the colour and text of this icon. The click handler checks
        // availability again before it summons.
        inv.setItem(33, makeItem(Material.DRAGON_EGG,
            (canSummon ? ChatColor.GREEN : ChatColor.RED) + "🐉 Daily Divine Summon",
            canSummon ? "Click to summon ANY mob, fully tamed!" : "Already used today — come back tomorrow!",
            "Resets every 24 hours"));

        // The slots used here (11, 13, 15, 29, 33, 49) are the cases the listener switches on, so
        // moving an icon means changing both places.
        inv.setItem(49, makeItem(Material.BARRIER,
            ChatColor.RED + "✖ Close", "Close this menu"));

        player.openInventory(inv);
    }

    // ── Shop ───────────────────────────────────────────────────────────────────

    public void openShop(Player player) {
        // This is the same six-row layout; the border fills first, and the points star (slot 4)
        // and back arrow (slot 49) then sit over border glass.
        Inventory inv = Bukkit.createInventory(null, 54, SHOP_TITLE);
        fillBorder(inv);

        int points = divineManager.getPoints(player.getUniqueId());
        inv.setItem(4, makeItem(Material.NETHER_STAR,
            ChatColor.GOLD + "✦ Your Points: " + points));

        // The 15 slots match the 15 BLOCK_SHOP entries: rows 19–25 and 28–34, then 37.
        // getShopMaterialFromSlot holds an identical array, and the two must stay in step.
        int[] slots = {19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37};
        int i = 0;
        for (Map.Entry<Material, Integer> entry : BLOCK_SHOP.entrySet()) {
            // This guard stops placement if the shop ever has more entries than slots, so extra
            // materials are not shown.
            if (i >= slots.length) break;
            Material mat  = entry.getKey();
            int cost      = entry.getValue();
            // Rarity comes from cost thresholds rather than from a stored tier. For example, a
            // cost of 250 fails the two lower checks, passes cost <= 250, and is labelled Rare in
            // aqua.
            String rarity = cost <= 10 ? "Common" : cost <= 25 ? "Uncommon" : cost <= 250 ? "Rare" : "Epic";
            ChatColor color = cost <= 10 ? ChatColor.WHITE : cost <= 25 ? ChatColor.GREEN :
                              cost <= 250 ? ChatColor.AQUA : ChatColor.LIGHT_PURPLE;
            inv.setItem(slots[i], makeItem(mat,
                color + mat.name() + " (" + rarity + ")",
                ChatColor.GOLD + "Cost: " + cost + " points",
                "Click to buy 1 stack (64)"));
            i++;
        }

        inv.setItem(49, makeItem(Material.ARROW,
            ChatColor.GRAY + "← Back", "Return to Divine menu"));
        player.openInventory(inv);
    }

    /**
     * This turns a clicked raw slot back into a shop material. It finds the slot's position in the
     * layout array, then walks BLOCK_SHOP in insertion order to the entry at that position. Slot
     * 28 is position 7, which gives GLASS. Border, points and back slots are not in the array, so
     * they return null.
     */
    public Material getShopMaterialFromSlot(int slot) {
        int[] slots = {19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37};
        int idx = -1;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == slot) { idx = i; break; }
        }
        // A null result tells the listener the click was not on a shop item.
        if (idx == -1) return null;
        int i = 0;
        for (Material mat : BLOCK_SHOP.keySet()) {
            if (i == idx) return mat;
            i++;
        }
        return null;
    }

    // ── Pet List ───────────────────────────────────────────────────────────────

    public void openPetList(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, PET_LIST_TITLE);
        fillBorder(inv);

        // Each tamed mob gets a head that carries its UUID. The listener reads that UUID back to
        // open the stats menu.
        Set<UUID> tamed = tamedManager.getTamedMobs(player.getUniqueId());
        // There are 14 slots across two rows inside the border. Once they are filled, any further
        // tamed mobs are not listed.
        int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25};
        int i = 0;
        for (UUID mobUUID : tamed) {
            if (i >= slots.length) break;
            // getEntity returns null when the mob is not loaded. The name then falls back to a
            // placeholder, but speed and health still come from tamedManager's stored values.
            Entity e    = Bukkit.getEntity(mobUUID);
            String name = e != null ? e.getType().name() : "Unloaded mob";
            boolean configured = divineManager.getConfiguredPets(player.getUniqueId()).contains(mobUUID);

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.AQUA + "⚡ Speed: " + String.format("%.2f", tamedManager.getMobSpeed(mobUUID)));
            // Health is kept in health points and shown in hearts at two points per heart, so 40
            // becomes 20 hearts.
            lore.add(ChatColor.RED  + "❤ Health: " + String.format("%.0f", tamedManager.getMobHealth(mobUUID) / 2) + " hearts");
            lore.add(configured ? ChatColor.GREEN + "✔ Configured" : ChatColor.GRAY + "Click to configure");
            // The limit warning is added only to unconfigured pets, because already configured
            // ones can always be opened again.
            if (!configured && !divineManager.canConfigureMore(player.getUniqueId())) {
                lore.add(ChatColor.RED + "⚠ Pet slot limit reached ("
                    + DivineLeadManager.MAX_CONFIGURED_PETS + "/" + DivineLeadManager.MAX_CONFIGURED_PETS + ")");
            }

            inv.setItem(slots[i], makeMobItem(name, mobUUID, lore));
            i++;
        }

        // Slot 22 is free for this notice, since an empty set places no heads.
        if (tamed.isEmpty()) {
            inv.setItem(22, makeItem(Material.BARRIER,
                ChatColor.RED + "No tamed pets", "Tame a mob first!"));
        }

        inv.setItem(49, makeItem(Material.ARROW,
            ChatColor.GRAY + "← Back", "Return to Divine menu"));
        player.openInventory(inv);
    }

    // ── Pet Stats Config ───────────────────────────────────────────────────────

    public void openPetStats(Player player, UUID mobUUID) {
        // This menu has 27 slots, three rows. The border covers slots 0–9 and 17–26, leaving 10–16
        // for the controls. The back arrow (18) and jump boost (22) are placed afterwards and
        // replace bottom-row glass.
        Inventory inv = Bukkit.createInventory(null, 27, PET_STATS_TITLE);
        fillBorder(inv);

        double curSpeed  = tamedManager.getMobSpeed(mobUUID);
        double curHealth = tamedManager.getMobHealth(mobUUID);

        // Health controls
        inv.setItem(10, makeItem(Material.RED_DYE,
            ChatColor.RED + "❤ Health: " + String.format("%.0f", curHealth / 2) + " hearts",
            "Current: " + String.format("%.0f", curHealth / 2) + " / 50 hearts"));
        // These icons only describe the steps. The listener applies them: 4 health points (2
        // hearts) with a ceiling of 100, and 0.02 speed between 0.05 and 1.0.
        inv.setItem(11, makeItem(Material.LIME_DYE,
            ChatColor.GREEN + "+ Increase Health",
            "+2 hearts (max 50)"));
        inv.setItem(12, makeItem(Material.GRAY_DYE,
            ChatColor.GRAY + "- Decrease Health",
            "-2 hearts (min 1)"));

        // Speed controls
        inv.setItem(14, makeItem(Material.SUGAR,
            ChatColor.AQUA + "⚡ Speed: " + String.format("%.2f", curSpeed),
            "Current movement speed"));
        inv.setItem(15, makeItem(Material.LIME_DYE,
            ChatColor.GREEN + "+ Increase Speed",
            "+0.02 (max 1.0)"));
        inv.setItem(16, makeItem(Material.GRAY_DYE,
            ChatColor.GRAY + "- Decrease Speed",
            "-0.02 (min 0.05)"));

        // Jump boost
        inv.setItem(22, makeItem(Material.RABBIT_FOOT,
            ChatColor.YELLOW + "⬆ Jump Boost",
            "Click to apply Jump Boost II to this pet"));

        inv.setItem(18, makeItem(Material.ARROW,
            ChatColor.GRAY + "← Back", "Return to pet list"));
        player.openInventory(inv);
        // The listener needs to know which mob the stats menu belongs to, so the UUID is stored on
        // the player. Each call to this method overwrites it with the mob just opened.
        player.setMetadata("bl_divine_mob", new FixedMetadataValue(plugin, mobUUID.toString()));
    }

    // ── Item Helpers ───────────────────────────────────────────────────────────

    private ItemStack makeMobItem(String name, UUID uuid, List<String> lore) {
        // Every pet is shown as a player head. The entity type name becomes the display name, and
        // the lore lines are used as given.
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + name);
            meta.setLore(lore);
            // The namespace and key must match the ones the listener reads. Otherwise clicks on
            // pet heads find no UUID and are ignored.
            meta.getPersistentDataContainer().set(
                new NamespacedKey("quarazo", "divine_mob_uuid"),
                PersistentDataType.STRING, uuid.toString());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The name is used as given, and each lore line gets a grey prefix. If there is no lore, the
     * lore list is empty.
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
     * This covers the top row, the bottom row and the first and last column of each row between
     * them. For 54 slots that is 0–8, 45–53, and 9/17 through 36/44. For 27 slots it is 0–8,
     * 18–26, and 9/17.
     */
    private void fillBorder(Inventory inv) {
        ItemStack glass = makeItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        int size = inv.getSize();
        int rows = size / 9;
        // The single pane is named with a space, so it shows no visible name on hover.
        for (int i = 0; i < 9; i++) { inv.setItem(i, glass); }
        for (int i = size - 9; i < size; i++) { inv.setItem(i, glass); }
        for (int i = 1; i < rows - 1; i++) {
            inv.setItem(i * 9, glass);
            inv.setItem(i * 9 + 8, glass);
        }
    }
}
