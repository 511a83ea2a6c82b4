package com.quarazo.plugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Opens the Divine menu when a player right-clicks into the air holding a Divine Lead.
 */
public class DivineLeadInteractListener implements Listener {

    private final QuaraZo plugin;
    private final DivineLeadGUI gui;
    private final LeadManager leadManager;

    public DivineLeadInteractListener(QuaraZo plugin, DivineLeadGUI gui, LeadManager leadManager) {
        this.plugin = plugin;
        this.gui = gui;
        this.leadManager = leadManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // Main hand only, so one click doesn't open the menu twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        // Clicks on blocks are left alone; clicks on entities come as another event.
        if (event.getAction() != Action.RIGHT_CLICK_AIR) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();
        if (leadManager.getTier(item) != LeadManager.LeadTier.DIVINE) return;

        // Cancelled so the held item's own use does not also run.
        event.setCancelled(true);
        gui.openMain(player);
    }
}
