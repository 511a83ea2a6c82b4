package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class GUIListener implements Listener {

    private final QuaraZo plugin;

    public GUIListener(QuaraZo plugin) {
        this.plugin = plugin;
    }
}
