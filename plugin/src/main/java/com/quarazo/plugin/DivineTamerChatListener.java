package com.quarazo.plugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Puts the "[Divine Tamer]" title in front of a Divine Tamer's chat lines.
 */
public class DivineTamerChatListener implements Listener {

    private final QuaraZo plugin;
    private final DivineLeadManager divineManager;

    public DivineTamerChatListener(QuaraZo plugin, DivineLeadManager divineManager) {
        this.plugin = plugin;
        this.divineManager = divineManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // The prefix is empty for players who are not Divine Tamers.
        event.setFormat(divineManager.getChatPrefix(event.getPlayer().getUniqueId()) + event.getFormat());
    }
}
