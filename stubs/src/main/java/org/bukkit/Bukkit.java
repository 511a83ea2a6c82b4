// Stand-in for the Bukkit API: static access to the one running server.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    private static Server server;

    private Bukkit() { }

    public static Server getServer() { return server; }

    public static void setServer(Server s) { server = s; }

    public static Entity getEntity(UUID uuid) { return server.getEntity(uuid); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    /** A menu inventory; the holder is not kept, the title tells menus apart. */
    public static Inventory createInventory(Object holder, int size, String title) { return new Inventory(size, title); }
}
