package com.quarazo.plugin;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a temporary folder and loads QuaraZo as the server does: its
 * plugin.yml, then onEnable.
 */
abstract class ServerTest {

    @TempDir
    File dir;
    Server server;
    QuaraZo plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(dir, line -> { });
        plugin = (QuaraZo) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        server.stop();
        start();
    }

    Player op(String name) {
        Player p = server.join(name);
        p.setOp(true);
        return p;
    }

    Entity spawn(EntityType type) {
        return server.getWorld().spawnEntity(server.getWorld().getSpawnLocation(), type);
    }

    void command(Player p, String line) {
        server.dispatchCommand(p, line);
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** What the player was shown since the start, colour codes stripped. */
    List<String> shown(Player p) {
        String prefix = "[" + p.getName() + "] ";
        return server.getLog().stream().filter(l -> l.startsWith(prefix)).map(l -> l.substring(prefix.length())).toList();
    }

    String lastShown(Player p) {
        List<String> lines = shown(p);
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
