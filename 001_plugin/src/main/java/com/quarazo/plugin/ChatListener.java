package com.quarazo.plugin;

import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final QuaraZo plugin;

    public ChatListener(QuaraZo plugin) {
        this.plugin = plugin;
    }
}
