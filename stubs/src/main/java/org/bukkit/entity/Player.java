// Stand-in for the Bukkit API and server: a player, acted by the console or a test. What the
// player is shown is printed as "[NAME] text" with colour codes stripped.
package org.bukkit.entity;

import java.util.Date;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Player extends HumanEntity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Spigot spigot = new Spigot();
    private boolean op;
    private int foodLevel = 20;
    private float saturation = 5;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private InventoryView openView;

    public Player(World world, String name, UUID uuid, int id, Location location) {
        super(world, EntityType.PLAYER, uuid, id, location);
        this.name = name;
    }

    @Override public String getName() { return name; }
    public String getDisplayName() { return name; }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    @Override
    public void sendMessage(String message) { getWorld().getServer().print("[" + name + "] " + message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        getWorld().getServer().print("[" + name + " title] " + title + " | " + subtitle);
    }

    public Spigot spigot() { return spigot; }

    public PlayerInventory getInventory() { return inventory; }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int value) { foodLevel = value; }
    public float getSaturation() { return saturation; }
    public void setSaturation(float value) { saturation = value; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    /**
     * Always 0 here, whereas Bukkit reports the player's measured network latency in milliseconds.
     */
    public int getPing() { return 0; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory, this.inventory, inventory.getTitle());
        return openView;
    }

    /**
     * After this getOpenInventory gives null, while Bukkit never returns null but the player's own
     * inventory view.
     */
    public void closeInventory() { openView = null; }

    /** The open menu, or null when the player looks at no inventory. */
    public InventoryView getOpenInventory() { return openView; }

    /** The first solid block along the look direction from the eyes, within the distance. */
    public RayTraceResult rayTraceBlocks(double maxDistance) {
        Location eye = getLocation().add(0, 1.62, 0);
        Vector dir = eye.getDirection();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            Location at = eye.clone().add(dir.getX() * d, dir.getY() * d, dir.getZ() * d);
            // Any non-air block met in 0.05-block steps is a hit, water included; Bukkit traces
            // exact block shapes and ignores fluids by default.
            if (getWorld().getBlockAt(at).getType() != Material.AIR) return new RayTraceResult(getWorld().getBlockAt(at));
        }
        return null;
    }

    public void kickPlayer(String message) { getWorld().getServer().disconnect(this, "kicked: " + ChatColor.stripColor(message)); }

    public void ban(String reason, Date expires, String source) {
        getWorld().getServer().ban(name);
        getWorld().getServer().disconnect(this, "banned: " + reason);
    }

    /** Spigot's extra player methods: here, messages of a given type such as the action bar. */
    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            getWorld().getServer().print(position == ChatMessageType.ACTION_BAR
                    ? "[" + name + " action bar] " + text : "[" + name + "] " + text);
        }
    }
}
