package com.quarazo.plugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Reads the price of a pending Mob Market sale, started in the Sell a Mob menu, from the seller's
 * next chat line.
 */
public class ChatListener implements Listener {

    private final QuaraZo plugin;

    public ChatListener(QuaraZo plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (!player.hasMetadata("bl_sell_mob")) return;

        // The price is never broadcast.
        event.setCancelled(true);
        double price;
        try {
            price = Double.parseDouble(event.getMessage().trim());
        } catch (NumberFormatException e) {
            price = -1;
        }
        // Also refuses NaN and an overflow to Infinity.
        if (!(price > 0) || Double.isInfinite(price)) {
            player.sendMessage(ChatColor.RED + "⚠ The price must be a positive number! Type it again:");
            return;
        }

        UUID mobUUID = UUID.fromString(player.getMetadata("bl_sell_mob").get(0).asString());
        EntityType type = EntityType.valueOf(player.getMetadata("bl_sell_type").get(0).asString());
        player.removeMetadata("bl_sell_mob", plugin);
        player.removeMetadata("bl_sell_type", plugin);

        String id = plugin.getMobShop().addListing(player, mobUUID, type, price);
        player.sendMessage(ChatColor.GREEN + "✅ Your " + type.name() + " is listed for "
                + price + " coins! Listing ID: " + id);
    }
}
