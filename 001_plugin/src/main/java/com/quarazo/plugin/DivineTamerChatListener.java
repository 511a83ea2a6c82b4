package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class DivineTamerChatListener implements Listener {

    private final QuaraZo plugin;
    private final DivineLeadManager divineManager;

    public DivineTamerChatListener(QuaraZo plugin, DivineLeadManager divineManager) {
        this.plugin = plugin;
        this.divineManager = divineManager;
    }
}
