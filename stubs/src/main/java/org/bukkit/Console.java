// Stand-in server's start: java -jar <server jar> <plug-in jar>... loads each plug-in, then reads
// console lines from standard input, one action a line, over the stand-in server's own methods.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out::println);
        for (String jar : args) server.loadPlugin(new File(jar));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) { }
        server.stop();
    }

    /** Carries out one line; false after "stop". */
    public boolean run(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("//")) return true;
        try {
            return act(w, line.trim());
        } catch (RuntimeException e) {
            server.print("[console] " + e.getMessage());
            return true;
        }
    }

    private boolean act(String[] w, String line) {
        switch (w[0]) {
            case "stop" -> { return false; }
            case "/quarazo" -> server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            case "join" -> server.join(w[1]);
            case "op" -> player(w[1]).setOp(true);
            case "give" -> player(w[1]).getInventory().addItem(new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "inv" -> inv(player(w[1]));
            case "spawn" -> server.getWorld().spawnEntity(w.length > 4 ? at(w, 2) : server.getWorld().getSpawnLocation(),
                    EntityType.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "tp" -> tp(who(w[1]), w);
            case "setblock" -> server.getWorld().getBlockAt(at(w, 1)).setType(material(w[4]));
            case "use" -> server.use(player(w[1]), w.length > 2 ? who(w[2]) : null);
            case "sneak" -> player(w[1]).setSneaking(w[2].equalsIgnoreCase("on"));
            case "swap" -> server.swapHands(player(w[1]));
            case "forward" -> server.pressForward(player(w[1]));
            case "craft" -> {
                int[] slots = new int[9];
                for (int i = 0; i < 9; i++) slots[i] = w[2 + i].equals("-") ? -1 : Integer.parseInt(w[2 + i]);
                server.craft(player(w[1]), slots);
            }
            case "view" -> view(player(w[1]));
            case "click" -> server.click(player(w[1]), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("shift"));
            case "chat" -> server.chat(player(w[1]), line.trim().split("\\s+", 3)[2]);
            case "damage" -> server.damage(who(w[1]), EntityDamageEvent.DamageCause.valueOf(w[2].toUpperCase(Locale.ROOT)),
                    Double.parseDouble(w[3]), w.length > 5 && w[4].equals("by") ? who(w[5]) : null);
            case "info" -> info(who(w[1]));
            case "tick" -> server.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            default -> {
                if (w.length > 1 && w[1].startsWith("/")) server.dispatchCommand(player(w[0]), line.trim().split("\\s+", 2)[1]);
                else server.print("[console] Unknown line: " + line);
            }
        }
        return true;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " online");
        return p;
    }

    private Entity who(String ref) {
        if (!ref.startsWith("#")) return player(ref);
        Entity e = server.getWorld().getEntity(Integer.parseInt(ref.substring(1)));
        if (e == null) throw new IllegalArgumentException("No entity " + ref);
        return e;
    }

    private static Material material(String name) { return Material.valueOf(name.toUpperCase(Locale.ROOT)); }

    private Location at(String[] w, int from) {
        return new Location(server.getWorld(), Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private void tp(Entity e, String[] w) {
        Location to = at(w, 2);
        if (w.length > 6) { to.setYaw(Float.parseFloat(w[5])); to.setPitch(Float.parseFloat(w[6])); }
        e.teleport(to);
    }

    private void inv(Player p) {
        PlayerInventory inv = p.getInventory();
        server.print("[console] " + p.getName() + " holds slot " + inv.getHeldItemSlot() + ", off hand: " + inv.getItemInOffHand());
        for (int i = 0; i < inv.getSize(); i++)
            if (inv.getItem(i) != null) server.print("[console]   slot " + i + ": " + inv.getItem(i));
    }

    private void view(Player p) {
        InventoryView v = p.getOpenInventory();
        if (v == null) { server.print("[console] " + p.getName() + " has no inventory open"); return; }
        server.print("[console] " + p.getName() + " sees \"" + v.getTitle() + "\"");
        for (int i = 0; i < v.getTopInventory().getSize(); i++) {
            ItemStack s = v.getItem(i);
            if (s != null && s.getType() != Material.GRAY_STAINED_GLASS_PANE && s.getType() != Material.BLACK_STAINED_GLASS_PANE)
                server.print("[console]   slot " + i + ": " + s);
        }
    }

    private void info(Entity e) {
        List<String> parts = new ArrayList<>();
        parts.add(Server.describe(e) + " " + e.getUniqueId());
        parts.add("at " + e.getLocation() + " yaw " + e.getLocation().getYaw() + " pitch " + e.getLocation().getPitch());
        if (e instanceof LivingEntity le) {
            parts.add("health " + le.getHealth() + "/" + le.getMaxHealth());
            parts.add("speed " + le.getAttribute(org.bukkit.attribute.Attribute.MOVEMENT_SPEED).getBaseValue());
            parts.add("leash holder " + (le.isLeashed() ? Server.describe(le.getLeashHolder()) : "none"));
            parts.add("effects " + le.getActivePotionEffects());
        }
        if (e instanceof org.bukkit.entity.Mob m && m.getTarget() != null) parts.add("target " + Server.describe(m.getTarget()));
        if (e instanceof Player p) parts.add("food " + p.getFoodLevel() + " saturation " + p.getSaturation() + " " + p.getGameMode()
                + (p.isOp() ? " op" : "") + (p.getVehicle() != null ? " riding " + Server.describe(p.getVehicle()) : ""));
        parts.add("passengers " + Arrays.toString(e.getPassengers().stream().map(Server::describe).toArray()));
        parts.add("glowing " + e.isGlowing());
        parts.add("gravity " + e.hasGravity());
        parts.add("name " + e.getCustomName());
        parts.add("velocity " + e.getVelocity());
        server.print("[console] " + String.join(" | ", parts));
    }
}
