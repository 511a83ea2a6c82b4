/*
 * Lets an owner rename their tamed mob by sneaking and right-clicking it with a Name Tag that was
 * renamed in an anvil. It shows the name on the entity, stores it in TamedMobManager (which saves
 * at once) and uses up one tag.
 */
package com.quarazo.plugin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PetNamingListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager tamedManager;
    private final DivineLeadManager divineManager;

    public PetNamingListener(QuaraZo plugin, TamedMobManager tamedManager, DivineLeadManager divineManager) {
        this.plugin = plugin;
        this.tamedManager = tamedManager;
        this.divineManager = divineManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // Only the main-hand event is handled, so one click renames once.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof LivingEntity mob)) return;

        Player player = event.getPlayer();
        // Clicks without sneaking return before cancelling, leaving vanilla name-tag use alone.
        if (!player.isSneaking()) return;  // Only rename while sneaking

        ItemStack hand = player.getInventory().getItemInMainHand();
        if (hand.getType() != Material.NAME_TAG) return;

        UUID mobUUID = mob.getUniqueId();

        // Only tamed mobs can be named by their owner
        if (!tamedManager.isTamed(mobUUID)) return;

        // isTamed guarantees an owner entry, so getOwner is not null here.
        if (!tamedManager.getOwner(mobUUID).equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "⚠ You don't own this mob!");
            return;
        }

        // Only a tag with a display name is accepted. The event is cancelled only on this path, so
        // vanilla name-tag handling doesn't also run.
        if (hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()) {
            event.setCancelled(true);
            String name = hand.getItemMeta().getDisplayName();
            mob.setCustomName(name);
            mob.setCustomNameVisible(true);
            // setMobName saves the data file right away, so the name persists without another
            // save.
            tamedManager.setMobName(mobUUID, name);

            // Takes one tag from the stack; the last one empties the main-hand slot.
            if (hand.getAmount() > 1) hand.setAmount(hand.getAmount() - 1);
            else player.getInventory().setItemInMainHand(null);

            player.sendMessage(ChatColor.GREEN + "🏷️ Renamed your pet to " + 
                             ChatColor.AQUA + name + ChatColor.GREEN + "!");
        } else {
            player.sendMessage(ChatColor.RED + "⚠ You must rename the Name Tag in an anvil first!");
        }
    }
}
