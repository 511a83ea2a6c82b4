package com.quarazo.plugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Clicks in the Mob Market menus, and releasing a bought mob from its egg. The price of a sale is
 * typed in chat and read by ChatListener from the bl_sell_mob and bl_sell_type metadata.
 */
public class ShopListener implements Listener {

    private static final NamespacedKey LISTING_KEY   = new NamespacedKey("quarazo", "listing_id");
    private static final NamespacedKey SELL_UUID_KEY = new NamespacedKey("quarazo", "sell_mob_uuid");
    private static final NamespacedKey SELL_TYPE_KEY = new NamespacedKey("quarazo", "sell_mob_type");
    private static final NamespacedKey EGG_UUID_KEY  = new NamespacedKey("quarazo", "mob_uuid");
    private static final NamespacedKey EGG_TYPE_KEY  = new NamespacedKey("quarazo", "mob_type");

    private final QuaraZo plugin;
    private final MobShop shop;
    private final TamedMobManager tamedManager;

    public ShopListener(QuaraZo plugin, MobShop shop, TamedMobManager tamedManager) {
        this.plugin = plugin;
        this.shop = shop;
        this.tamedManager = tamedManager;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        String title = event.getView().getTitle();
        if (!title.equals(MobShop.SHOP_TITLE) && !title.equals(MobShop.SELL_TITLE)
                && !title.equals(MobShop.LISTING_TITLE)) return;

        // Every click is cancelled, so nothing moves in or out of these menus.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        ItemStack item = event.getCurrentItem();
        // Fillers and buttons carry no data, so the lookups below give null for them.
        PersistentDataContainer data = item != null && item.getItemMeta() != null
                ? item.getItemMeta().getPersistentDataContainer() : null;

        if (title.equals(MobShop.SHOP_TITLE)) {
            switch (slot) {
                case 37 -> shop.openSellMenu(player);
                case 40 -> shop.openMyListings(player);
                case 43 -> player.closeInventory();
                default -> {
                    String id = data != null ? data.get(LISTING_KEY, PersistentDataType.STRING) : null;
                    if (id == null) return;
                    // Read before purchase, which removes the listing.
                    MobShop.ShopListing listing = shop.getListing(id);
                    if (listing == null) {
                        player.sendMessage(ChatColor.RED + "⚠ That listing is no longer available!");
                    } else if (shop.purchase(player, id)) {
                        player.sendMessage(ChatColor.GREEN + "✅ You bought a " + listing.mobType().name()
                                + " for " + listing.price() + " coins! Right-click the egg to release it.");
                    } else {
                        return;
                    }
                    shop.openShop(player);
                }
            }
        } else if (title.equals(MobShop.SELL_TITLE)) {
            if (slot == 49) { shop.openShop(player); return; }
            String mobUUID = data != null ? data.get(SELL_UUID_KEY, PersistentDataType.STRING) : null;
            if (mobUUID == null) return;
            String type = data.get(SELL_TYPE_KEY, PersistentDataType.STRING);
            player.setMetadata("bl_sell_mob", new FixedMetadataValue(plugin, mobUUID));
            player.setMetadata("bl_sell_type", new FixedMetadataValue(plugin, type));
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "💰 Type the price for your " + type + " in chat:");
        } else {
            if (slot == 49) { shop.openShop(player); return; }
            if (!event.isShiftClick()) return;
            String id = data != null ? data.get(LISTING_KEY, PersistentDataType.STRING) : null;
            if (id == null) return;
            if (shop.removeListing(id, player.getUniqueId()))
                player.sendMessage(ChatColor.GREEN + "✅ Listing " + id + " removed!");
            shop.openMyListings(player);
        }
    }

    @EventHandler
    public void onReleaseEgg(PlayerInteractEvent event) {
        // Main hand only, so one click releases one mob.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Both right-clicks, since a spawn egg used on a block would otherwise spawn a plain mob.
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        ItemStack hand = player.getInventory().getItemInMainHand();
        ItemMeta meta = hand.getItemMeta();
        if (meta == null) return;
        PersistentDataContainer data = meta.getPersistentDataContainer();
        String typeName = data.get(EGG_TYPE_KEY, PersistentDataType.STRING);
        if (data.get(EGG_UUID_KEY, PersistentDataType.STRING) == null || typeName == null) return;

        // Cancelled so the vanilla spawn egg does not also spawn a mob.
        event.setCancelled(true);
        EntityType type = EntityType.valueOf(typeName);
        // The egg stores speed and health under the same keys as a tamed mob.
        double speed  = data.get(TamedMobManager.SPEED_KEY, PersistentDataType.DOUBLE);
        double health = data.get(TamedMobManager.HEALTH_KEY, PersistentDataType.DOUBLE);

        LivingEntity mob = (LivingEntity) player.getWorld().spawnEntity(player.getLocation().add(2, 0, 0), type);
        UUID uuid = player.getUniqueId();
        tamedManager.completeTameDirectly(uuid, mob.getUniqueId(), speed, health, MobData.rollJump(type));
        tamedManager.applyStats(mob, uuid, speed, health);

        // One egg is used per release. The last one empties the hand.
        if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
        else player.getInventory().setItemInMainHand(null);

        player.sendMessage(ChatColor.GREEN + "🐾 Released your tamed " + type.name() + "!");
    }
}
