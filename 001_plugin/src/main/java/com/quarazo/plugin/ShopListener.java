package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class ShopListener implements Listener {

    private final QuaraZo plugin;
    private final MobShop shop;
    private final TamedMobManager tamedManager;

    public ShopListener(QuaraZo plugin, MobShop shop, TamedMobManager tamedManager) {
        this.plugin = plugin;
        this.shop = shop;
        this.tamedManager = tamedManager;
    }
}
