package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class TamingListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager tamedManager;

    public TamingListener(QuaraZo plugin, TamedMobManager tamedManager) {
        this.plugin = plugin;
        this.tamedManager = tamedManager;
    }
}
