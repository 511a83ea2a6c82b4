package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class DivineLeadInteractListener implements Listener {

    private final QuaraZo plugin;
    private final DivineLeadGUI gui;
    private final LeadManager leadManager;

    public DivineLeadInteractListener(QuaraZo plugin, DivineLeadGUI gui, LeadManager leadManager) {
        this.plugin = plugin;
        this.gui = gui;
        this.leadManager = leadManager;
    }
}
