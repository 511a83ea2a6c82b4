/*
 * Runs a mob marketplace where players list tamed mobs for sale, browse other sellers' listings,
 * remove their own and buy, and every change is written back to mobshop.yml. Listings live in an
 * insertion-ordered map keyed by listing id. The constructor fills that map from the file, and
 * save() rewrites the file in full after each add, remove, purchase or rating. Three 54-slot chest
 * menus, each told apart by its title constant, share one layout: a glass border and 21 interior
 * slots for entries. Tamed-mob ownership, speed and health come from TamedMobManager, and a
 * purchase hands the buyer a spawn egg carrying the mob's data and untames the mob from its
 * seller.
 */
package com.quarazo.plugin;

import java.io.File;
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
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class MobShop {

    // ── Inventory titles ──────────────────────────────────────────────────
    public static final String SHOP_TITLE    = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "🛒 Mob Market";
    public static final String SELL_TITLE    = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "💰 Sell a Mob";
    public static final String LISTING_TITLE = ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "📋 Your Listings";

    // ── Listing record ────────────────────────────────────────────────────
    public record ShopListing(
            String id,
            UUID   sellerUUID,
            String sellerName,
            EntityType mobType,
            UUID   mobUUID,
            double price,
            double speed,
            double health,
            int    rating,   // rounded average of the stars given
            int    ratingCount
    ) {}

    private final QuaraZo plugin;
    private final TamedMobManager tamedManager;
    /**
     * Backing file and its parsed YAML; save() sets every listing into shopData and then writes it
     * to shopFile.
     */
    private File shopFile;
    private FileConfiguration shopData;

    // listingId → listing
    private final Map<String, ShopListing> listings = new LinkedHashMap<>();

    /**
     * Creates an empty mobshop.yml on first run so there is a file to load, then parses it and
     * fills the listings map; a failure to create the file is only printed.
     */
    public MobShop(QuaraZo plugin, TamedMobManager tamedManager) {
        this.plugin      = plugin;
        this.tamedManager = tamedManager;
        shopFile = new File(plugin.getDataFolder(), "mobshop.yml");
        if (!shopFile.exists()) {
            try { shopFile.createNewFile(); } catch (Exception e) { e.printStackTrace(); }
        }
        shopData = YamlConfiguration.loadConfiguration(shopFile);
        load();
    }

    // ── Open shop GUI ─────────────────────────────────────────────────────
    public void openShop(Player player) {
        // 54 slots are six rows of nine; fillBorder covers row 0, row 5 and columns 0 and 8,
        // leaving columns 1–7 of rows 1–4 free.
        Inventory inv = Bukkit.createInventory(null, 54, SHOP_TITLE);
        fillBorder(inv);

        // The viewer's own listings are left out, so a player never sees their own mobs here;
        // those appear under My Listings instead.
        List<ShopListing> available = new ArrayList<>();
        for (ShopListing l : listings.values()) {
            if (!l.sellerUUID().equals(player.getUniqueId())) available.add(l);
        }

        // These 21 slots are the interior of rows 1–3, so when more than 21 listings are available
        // only the first 21 in map order are shown.
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        for (int i = 0; i < Math.min(available.size(), slots.length); i++) {
            inv.setItem(slots[i], makeListingItem(available.get(i)));
        }

        // Sell button
        inv.setItem(37, makeItem(Material.GOLD_INGOT, ChatColor.YELLOW + "💰 Sell a Mob",
                "Put one of your tamed mobs up for sale"));
        // My listings
        inv.setItem(40, makeItem(Material.BOOK, ChatColor.AQUA + "📋 My Listings",
                "View and remove your active listings"));
        // Close
        inv.setItem(43, makeItem(Material.BARRIER, ChatColor.RED + "✖ Close", "Close the shop"));

        player.openInventory(inv);
    }

    // ── Sell mob selection menu ───────────────────────────────────────────
    public void openSellMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, SELL_TITLE);
        fillBorder(inv);

        // Candidates are this player's tamed mobs minus any mob already in some listing and any
        // mob Bukkit cannot currently find as a loaded entity.
        Set<UUID> myMobs = tamedManager.getTamedMobs(player.getUniqueId());
        List<UUID> available = new ArrayList<>();
        for (UUID mobUUID : myMobs) {
            boolean listed = listings.values().stream()
                    .anyMatch(l -> l.mobUUID().equals(mobUUID));
            if (!listed && Bukkit.getEntity(mobUUID) != null) available.add(mobUUID);
        }

        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        for (int i = 0; i < Math.min(available.size(), slots.length); i++) {
            UUID mobUUID = available.get(i);
            Entity e = Bukkit.getEntity(mobUUID);
            // The entity can unload between the filter and this lookup, so PIG is used as the
            // display type when the lookup now returns null.
            EntityType type = (e != null) ? e.getType() : EntityType.PIG;
            inv.setItem(slots[i], makeMobSellItem(mobUUID, type));
        }

        // Slot 22 is the centre of the interior and is empty whenever no candidates were placed,
        // so the notice never covers an entry.
        if (available.isEmpty()) {
            inv.setItem(22, makeItem(Material.BARRIER, ChatColor.RED + "No tamed mobs available",
                    "All your mobs are already listed or not loaded"));
        }

        // Slot 49 is the middle of the bottom border row, so the back button replaces one glass
        // pane.
        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to shop"));
        player.openInventory(inv);
    }

    // ── My listings menu ──────────────────────────────────────────────────
    public void openMyListings(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, LISTING_TITLE);
        fillBorder(inv);

        // Only the requesting player's listings, in map order, capped at the same 21 slots as the
        // market.
        List<ShopListing> mine = listings.values().stream()
                .filter(l -> l.sellerUUID().equals(player.getUniqueId()))
                .toList();

        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        for (int i = 0; i < Math.min(mine.size(), slots.length); i++) {
            inv.setItem(slots[i], makeMyListingItem(mine.get(i)));
        }

        if (mine.isEmpty()) {
            inv.setItem(22, makeItem(Material.BARRIER, ChatColor.RED + "No active listings",
                    "You haven't listed any mobs"));
        }

        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to shop"));
        player.openInventory(inv);
    }

    // ── Add a listing ─────────────────────────────────────────────────────
    public String addListing(Player seller, UUID mobUUID, EntityType type, double price) {
        // Ids are the first eight characters of a random UUID, for example "3f2a9c1e"; a put under
        // an id already in the map replaces that listing.
        String id = UUID.randomUUID().toString().substring(0, 8);
        // Speed and health are captured now, so the listing shows the stats the mob had when it
        // was listed.
        double speed  = tamedManager.getMobSpeed(mobUUID);
        double health = tamedManager.getMobHealth(mobUUID);
        // New listings show 3 stars with zero reviews; because rateListing weights the old rating
        // by ratingCount, this starting 3 carries no weight once the first real rating arrives.
        ShopListing listing = new ShopListing(id, seller.getUniqueId(), seller.getName(),
                type, mobUUID, price, speed, health, 3, 0);
        listings.put(id, listing);
        save();
        return id;
    }

    // ── Remove a listing ──────────────────────────────────────────────────
    public boolean removeListing(String id, UUID requesterUUID) {
        // Returns false and changes nothing for an unknown id or when the requester is not the
        // seller, so only the seller can withdraw a listing.
        ShopListing l = listings.get(id);
        if (l == null) return false;
        if (!l.sellerUUID().equals(requesterUUID)) return false;
        listings.remove(id);
        save();
        return true;
    }

    // ── Get listing by id ─────────────────────────────────────────────────
    public ShopListing getListing(String id) { return listings.get(id); }

    // ── Purchase a listing ────────────────────────────────────────────────
    public boolean purchase(Player buyer, String listingId) {
        // Returns false for an unknown id, and for a buyer who is the seller after telling them
        // so. Otherwise the buyer gets the egg, the mob loses its tamed status, the listing is
        // deleted and saved, and the seller is notified if online.
        ShopListing l = listings.get(listingId);
        if (l == null) return false;
        if (l.sellerUUID().equals(buyer.getUniqueId())) {
            buyer.sendMessage(ChatColor.RED + "⚠ You can't buy your own mob!");
            return false;
        }

        // Give buyer the mob as a tamed spawn egg item, dropped at their feet if it doesn't fit
        ItemStack egg = makeMobEgg(l.mobType(), l.mobUUID(), l.speed(), l.health(), l.sellerName());
        // addItem returns the stacks that did not fit, and each one is dropped at the buyer's
        // location so a full inventory does not swallow the egg.
        buyer.getInventory().addItem(egg).values()
                .forEach(left -> buyer.getWorld().dropItemNaturally(buyer.getLocation(), left));

        // Remove tamed status from seller
        tamedManager.untame(l.mobUUID());

        // Remove listing
        listings.remove(listingId);
        save();

        // Notify seller
        Player seller = Bukkit.getPlayer(l.sellerUUID());
        // Bukkit.getPlayer yields null for an offline seller, who then gets no message.
        if (seller != null) {
            seller.sendMessage(ChatColor.GREEN + "💰 " + buyer.getName()
                    + " bought your " + l.mobType().name() + " for " + l.price() + " coins!");
        }
        return true;
    }

    // ── Rate a listing ────────────────────────────────────────────────────
    public void rateListing(String listingId, int stars) {
        ShopListing old = listings.get(listingId);
        // Unknown ids are ignored without saving.
        if (old == null) return;
        // Worked example: rating 3 with count 0 and 5 stars gives (3·0 + 5) / 1 = 5; a following 2
        // stars gives (5·1 + 2) / 2 = 3.5, which rounds to 4.
        int newCount  = old.ratingCount() + 1;
        // Running average
        int newRating = (int) Math.round(
                ((double)(old.rating() * old.ratingCount()) + stars) / newCount);
        // Records are immutable, so a rebuilt ShopListing replaces the old one under the same key,
        // keeping its position in the map.
        listings.put(listingId, new ShopListing(old.id(), old.sellerUUID(), old.sellerName(),
                old.mobType(), old.mobUUID(), old.price(), old.speed(), old.health(),
                newRating, newCount));
        save();
    }

    // ── Mob egg item ──────────────────────────────────────────────────────
    public static ItemStack makeMobEgg(EntityType type, UUID mobUUID, double speed,
                                        double health, String prevOwner) {
        // The egg material is the entity type name plus _SPAWN_EGG, so COW gives COW_SPAWN_EGG; a
        // type with no such material keeps PIG_SPAWN_EGG.
        Material eggMat = Material.PIG_SPAWN_EGG;
        try { eggMat = Material.valueOf(type.name() + "_SPAWN_EGG"); } catch (IllegalArgumentException ignored) {}

        ItemStack egg = new ItemStack(eggMat);
        ItemMeta meta = egg.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "🥚 Tamed " + type.name());
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Mob UUID: " + mobUUID);
            lore.add(ChatColor.AQUA + "⚡ Speed: " + String.format("%.2f", speed));
            // Health is stored in half-hearts, so 20.0 shows as 10 hearts and 15.0 as 8, because
            // %.0f rounds 7.5 up.
            lore.add(ChatColor.RED  + "❤ Health: " + String.format("%.0f", health / 2) + " hearts");
            lore.add(ChatColor.YELLOW + "Previous owner: " + prevOwner);
            lore.add("");
            lore.add(ChatColor.LIGHT_PURPLE + "Right-click to release this mob");
            meta.setLore(lore);
            egg.setItemMeta(meta);
        }

        // Mob data stored on the egg
        ItemMeta dataMeta = egg.getItemMeta();
        // The mob's identity and stats are stored as typed values under the quarazo namespace, so
        // they travel with the item independently of the display lore.
        dataMeta.getPersistentDataContainer().set(
                new NamespacedKey("quarazo", "mob_uuid"),
                PersistentDataType.STRING, mobUUID.toString());
        dataMeta.getPersistentDataContainer().set(
                new NamespacedKey("quarazo", "mob_type"),
                PersistentDataType.STRING, type.name());
        dataMeta.getPersistentDataContainer().set(
                new NamespacedKey("quarazo", "mob_speed"),
                PersistentDataType.DOUBLE, speed);
        dataMeta.getPersistentDataContainer().set(
                new NamespacedKey("quarazo", "mob_health"),
                PersistentDataType.DOUBLE, health);
        egg.setItemMeta(dataMeta);
        return egg;
    }

    // ── Helper items ──────────────────────────────────────────────────────

    private ItemStack makeListingItem(ShopListing l) {
        // Same material lookup and PIG_SPAWN_EGG fallback as makeMobEgg.
        Material mat = Material.PIG_SPAWN_EGG;
        try { mat = Material.valueOf(l.mobType().name() + "_SPAWN_EGG"); } catch (IllegalArgumentException ignored) {}
        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + l.mobType().name());
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY   + "Seller: " + l.sellerName());
            lore.add(ChatColor.AQUA   + "⚡ Speed: " + String.format("%.2f", l.speed()));
            lore.add(ChatColor.RED    + "❤ Health: " + String.format("%.0f", l.health() / 2) + " hearts");
            lore.add(ChatColor.GOLD   + "💰 Price: " + l.price() + " coins");
            lore.add(ChatColor.YELLOW + "⭐ Rating: " + buildStars(l.rating()) + " (" + l.ratingCount() + " reviews)");
            lore.add("");
            lore.add(ChatColor.LIGHT_PURPLE + "Click to purchase • ID: " + l.id());
            meta.setLore(lore);
            // The listing_id tag lets a clicked item be mapped back to its entry in listings
            // without parsing the lore text.
            meta.getPersistentDataContainer().set(
                    new NamespacedKey("quarazo", "listing_id"),
                    PersistentDataType.STRING, l.id());
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack makeMyListingItem(ShopListing l) {
        ItemStack item = makeListingItem(l);
        ItemMeta meta  = item.getItemMeta();
        if (meta != null) {
            // getLore can be null, in which case the copy starts empty; the removal hint is
            // appended after the purchase line that makeListingItem added.
            List<String> lore = new ArrayList<>(meta.getLore() != null ? meta.getLore() : new ArrayList<>());
            lore.add(ChatColor.RED + "Shift-click to remove listing");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack makeMobSellItem(UUID mobUUID, EntityType type) {
        Material mat = Material.PIG_SPAWN_EGG;
        try { mat = Material.valueOf(type.name() + "_SPAWN_EGG"); } catch (IllegalArgumentException ignored) {}
        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + type.name());
            List<String> lore = new ArrayList<>();
            // Stats are read live from TamedMobManager, since this mob has no listing yet to take
            // them from.
            lore.add(ChatColor.AQUA  + "⚡ Speed: "  + String.format("%.2f", tamedManager.getMobSpeed(mobUUID)));
            lore.add(ChatColor.RED   + "❤ Health: " + String.format("%.0f", tamedManager.getMobHealth(mobUUID) / 2) + " hearts");
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to list for sale");
            meta.setLore(lore);
            // These keys differ from the egg's mob_* keys and the listing_id key, so a sell-menu
            // item is distinguishable from both.
            meta.getPersistentDataContainer().set(
                    new NamespacedKey("quarazo", "sell_mob_uuid"),
                    PersistentDataType.STRING, mobUUID.toString());
            meta.getPersistentDataContainer().set(
                    new NamespacedKey("quarazo", "sell_mob_type"),
                    PersistentDataType.STRING, type.name());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Every lore line is greyed; with no lore arguments the lore is set to an empty list.
     */
    private ItemStack makeItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta  = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> l = new ArrayList<>();
            for (String s : lore) l.add(ChatColor.GRAY + s);
            meta.setLore(l);
            item.setItemMeta(meta);
        }
        return item;
    }

    private String buildStars(int rating) {
        StringBuilder sb = new StringBuilder();
        // Draws five symbols filled up to rating, so 3 gives ⭐⭐⭐☆☆; a rating above 5 fills all
        // five and one below 1 fills none.
        for (int i = 1; i <= 5; i++) sb.append(i <= rating ? "⭐" : "☆");
        return sb.toString();
    }

    private void fillBorder(Inventory inv) {
        ItemStack glass = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        int size = inv.getSize();
        // For 54 slots rows is 6: the loops cover slots 0–8 and 45–53, then 9/17, 18/26, 27/35 and
        // 36/44 for the side columns, which relies on the size being a multiple of nine.
        int rows = size / 9;
        for (int i = 0; i < 9; i++) inv.setItem(i, glass);
        for (int i = size - 9; i < size; i++) inv.setItem(i, glass);
        for (int i = 1; i < rows - 1; i++) {
            inv.setItem(i * 9, glass);
            inv.setItem(i * 9 + 8, glass);
        }
    }

    // ── Persistence ───────────────────────────────────────────────────────
    private void save() {
        // Clearing the whole section first drops entries for removed or sold listings; each
        // remaining listing is then rewritten under listings.<id>.
        shopData.set("listings", null);
        for (ShopListing l : listings.values()) {
            String path = "listings." + l.id();
            shopData.set(path + ".seller",      l.sellerUUID().toString());
            shopData.set(path + ".sellerName",  l.sellerName());
            shopData.set(path + ".mobType",     l.mobType().name());
            shopData.set(path + ".mobUUID",     l.mobUUID().toString());
            shopData.set(path + ".price",       l.price());
            shopData.set(path + ".speed",       l.speed());
            shopData.set(path + ".health",      l.health());
            shopData.set(path + ".rating",      l.rating());
            shopData.set(path + ".ratingCount", l.ratingCount());
        }
        // A failed write is only printed and the in-memory map keeps its changes, so the file can
        // lag behind until a later save succeeds.
        try { shopData.save(shopFile); } catch (Exception e) { e.printStackTrace(); }
    }

    private void load() {
        // No listings section means a new or empty file, so nothing is loaded.
        if (shopData.getConfigurationSection("listings") == null) return;
        for (String id : shopData.getConfigurationSection("listings").getKeys(false)) {
            String path = "listings." + id;
            // A missing or malformed seller, mobType or mobUUID makes UUID.fromString or
            // EntityType.valueOf throw, and that one entry is logged and skipped while the rest
            // still load; absent rating fields default to 3 stars and 0 reviews.
            try {
                ShopListing l = new ShopListing(id,
                        UUID.fromString(shopData.getString(path + ".seller")),
                        shopData.getString(path + ".sellerName"),
                        EntityType.valueOf(shopData.getString(path + ".mobType")),
                        UUID.fromString(shopData.getString(path + ".mobUUID")),
                        shopData.getDouble(path + ".price"),
                        shopData.getDouble(path + ".speed"),
                        shopData.getDouble(path + ".health"),
                        shopData.getInt(path + ".rating", 3),
                        shopData.getInt(path + ".ratingCount", 0));
                listings.put(id, l);
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load shop listing " + id + ": " + e.getMessage());
            }
        }
    }
}
