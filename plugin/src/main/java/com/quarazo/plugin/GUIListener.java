/*
 * Routes clicks in the admin menus built by AdminGUI to world, server and player actions. onClick
 * recognises a menu by its view title, cancels the click so nothing moves, then dispatches on the
 * raw slot. Most actions reply in chat, and some reopen a menu to move between screens or to
 * refresh ON/OFF labels. Two selections carry state between clicks as player metadata:
 * bl_selectedPlayer, set by clicking a head in the player menu and read by its action buttons, and
 * bl_leashTarget, read by the per-player leash settings screen. Leash toggles write to the
 * plugin's global and per-player settings.
 */
package com.quarazo.plugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Handles clicks in the AdminGUI menus. Raw slots must match where AdminGUI places its buttons.
 */
public class GUIListener implements Listener {

    private final QuaraZo plugin;

    /**
     * The eight recognised titles; a click in any other view returns before anything is cancelled.
     */
    private static final List<String> TITLES = List.of(AdminGUI.MAIN_MENU_TITLE, AdminGUI.TICK_MENU_TITLE,
            AdminGUI.TIME_MENU_TITLE, AdminGUI.WEATHER_MENU_TITLE, AdminGUI.GAMEMODE_MENU_TITLE,
            AdminGUI.PLAYER_MENU_TITLE, AdminGUI.LEASH_MENU_TITLE, AdminGUI.LEASH_PLAYER_MENU_TITLE);
    // Same order as AdminGUI.openTickMenu's speeds, on slots 10-16.
    private static final int[] SPEEDS = {1, 5, 10, 20, 40, 80, 100};
    // Per-player settings on slots 10-14, in the order openLeashPlayerSettingsMenu shows them.
    private static final String[] KEYS   = {"leashbreak", "falldamage", "glow", "speed", "multileash"};
    /**
     * Indexed like KEYS on the per-player screen, and also used for the five global leash toggles,
     * which share these labels.
     */
    private static final String[] LABELS = {"Leash break", "Fall damage", "Leash glow", "Leash speed", "Multi-leash"};

    public GUIListener(QuaraZo plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        if (!TITLES.contains(title)) return;

        // No item can be moved in these menus, including from the player's own slots.
        e.setCancelled(true);
        AdminGUI gui = new AdminGUI(plugin);
        World world = player.getWorld();
        int slot = e.getRawSlot();
        // Raw slots below this size are in the menu and higher ones are the player's own
        // inventory, so slot < size tells headName whether a head came from the menu.
        int size = e.getView().getTopInventory().getSize();

        // ── Main Menu ────────────────────────────────────────────────────────
        if (title.equals(AdminGUI.MAIN_MENU_TITLE)) {
            switch (slot) {
                case 10 -> gui.openTickMenu(player);
                case 12 -> {
                    // Clears the clicking player's own inventory, not the selected player's.
                    player.getInventory().clear();
                    player.sendMessage(ChatColor.GREEN + "🗑 Inventory cleared!");
                }
                case 14 -> gui.openTimeMenu(player);
                case 16 -> gui.openWeatherMenu(player);
                case 28 -> gui.openGamemodeMenu(player);
                case 30 -> gui.openPlayerMenu(player);
                case 32 -> {
                    player.setHealth(player.getMaxHealth());
                    player.setFoodLevel(20);
                    player.setSaturation(20f);
                    player.sendMessage(ChatColor.GREEN + "❤ Healed & fed!");
                }
                case 34 -> {
                    player.teleport(world.getSpawnLocation());
                    player.sendMessage(ChatColor.GREEN + "🌍 Teleported to spawn!");
                }
                case 38 -> gui.openLeashMenu(player);
                case 40 -> {
                    int removed = 0;
                    // Scans only the clicking player's current world, and monsters that
                    // TamedMobManager reports as tamed are kept.
                    for (Entity en : world.getEntities()) {
                        if (en instanceof Monster && !plugin.getTamedMobManager().isTamed(en.getUniqueId())) {
                            en.remove();
                            removed++;
                        }
                    }
                    player.sendMessage(ChatColor.GREEN + "💥 Removed " + removed + " hostile mobs!");
                }
                case 42 -> {
                    // Reads the current rule and writes its negation, so each click flips it.
                    boolean v = !world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE);
                    world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, v);
                    player.sendMessage(ChatColor.GREEN + "☀ Daylight cycle: " + (v ? "ON" : "OFF"));
                }
                case 46 -> {
                    boolean v = !world.getGameRuleValue(GameRule.DO_MOB_SPAWNING);
                    world.setGameRule(GameRule.DO_MOB_SPAWNING, v);
                    player.sendMessage(ChatColor.GREEN + "🌱 Mob spawning: " + (v ? "ON" : "OFF"));
                }
                case 52 -> player.closeInventory();
            }
            return;
        }

        // ── Tick Speed ───────────────────────────────────────────────────────
        if (title.equals(AdminGUI.TICK_MENU_TITLE)) {
            if (slot == 22) { gui.open(player); return; }
            // Slots 10-16 map onto SPEEDS, e.g. slot 13 gives SPEEDS[3] = 20.
            if (slot < 10 || slot > 16) return;
            plugin.getServer().getServerTickManager().setTickRate(SPEEDS[slot - 10]);
            player.sendMessage(ChatColor.GREEN + "⚡ Tick speed set to " + SPEEDS[slot - 10]);
            return;
        }

        // ── Time ─────────────────────────────────────────────────────────────
        if (title.equals(AdminGUI.TIME_MENU_TITLE)) {
            switch (slot) {
                // Values are ticks of the day clock, applied only to the clicking player's world.
                case 10 -> setTime(player, 1000, "Day");
                case 12 -> setTime(player, 6000, "Noon");
                case 14 -> setTime(player, 13000, "Night");
                case 16 -> setTime(player, 18000, "Midnight");
                case 22 -> gui.open(player);
            }
            return;
        }

        // ── Weather ──────────────────────────────────────────────────────────
        if (title.equals(AdminGUI.WEATHER_MENU_TITLE)) {
            switch (slot) {
                // Clear turns both flags off, Rain sets only the storm and Thunder sets both,
                // since thundering is a separate flag from rain.
                case 11 -> setWeather(player, false, false, "Clear");
                case 13 -> setWeather(player, true, false, "Rain");
                case 15 -> setWeather(player, true, true, "Thunder");
                case 22 -> gui.open(player);
            }
            return;
        }

        // ── Gamemode ─────────────────────────────────────────────────────────
        if (title.equals(AdminGUI.GAMEMODE_MENU_TITLE)) {
            switch (slot) {
                case 10 -> setGameMode(player, GameMode.SURVIVAL);
                case 12 -> setGameMode(player, GameMode.CREATIVE);
                case 14 -> setGameMode(player, GameMode.ADVENTURE);
                case 16 -> setGameMode(player, GameMode.SPECTATOR);
                case 22 -> gui.open(player);
            }
            return;
        }

        // ── Player Actions ───────────────────────────────────────────────────
        if (title.equals(AdminGUI.PLAYER_MENU_TITLE)) {
            if (slot == 49) { gui.open(player); return; }
            // Any slot other than the six action buttons is treated as a possible head click;
            // clicks on non-head items leave the selection unchanged.
            if (slot != 37 && slot != 38 && slot != 40 && slot != 41 && slot != 43 && slot != 44) {
                String name = headName(e.getCurrentItem(), slot < size);
                if (name == null) return;
                player.setMetadata("bl_selectedPlayer", new FixedMetadataValue(plugin, name));
                player.sendMessage(ChatColor.GREEN + "✅ Selected " + name + "!");
                return;
            }
            // openPlayerMenu resets the selection to "", so an empty value means no head clicked yet.
            String selected = player.hasMetadata("bl_selectedPlayer")
                ? player.getMetadata("bl_selectedPlayer").get(0).asString() : "";
            if (selected.isEmpty()) {
                player.sendMessage(ChatColor.RED + "⚠ Select a player head first!");
                return;
            }
            // The stored name must match an online player exactly, so a player who left after
            // being selected is reported as offline.
            Player target = Bukkit.getPlayerExact(selected);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "⚠ That player isn't online.");
                return;
            }
            switch (slot) {
                case 37 -> {
                    target.setOp(true);
                    player.sendMessage(ChatColor.GREEN + "✅ " + target.getName() + " is now an operator.");
                }
                case 38 -> {
                    target.setOp(false);
                    player.sendMessage(ChatColor.GREEN + "✅ " + target.getName() + " is no longer an operator.");
                }
                case 40 -> {
                    target.setHealth(target.getMaxHealth());
                    player.sendMessage(ChatColor.GREEN + "❤ Healed " + target.getName() + "!");
                }
                case 41 -> {
                    target.setFoodLevel(20);
                    target.setSaturation(20f);
                    player.sendMessage(ChatColor.GREEN + "🍖 Fed " + target.getName() + "!");
                }
                case 43 -> {
                    target.kickPlayer(ChatColor.RED + "You were kicked by " + player.getName() + ".");
                    player.sendMessage(ChatColor.GREEN + "✅ Kicked " + target.getName() + ".");
                }
                case 44 -> {
                    // A null expiry date makes the ban permanent, and the clicking player's name
                    // is recorded as its source.
                    target.ban("Banned by " + player.getName(), null, player.getName());
                    player.sendMessage(ChatColor.GREEN + "✅ Banned " + target.getName() + ".");
                }
            }
            return;
        }

        // ── Leash Settings ───────────────────────────────────────────────────
        if (title.equals(AdminGUI.LEASH_MENU_TITLE)) {
            boolean v;
            // Each toggle flips one global flag and keeps the new value in v for the message;
            // every other slot returns before v is read. In the message, slots 10, 12, 14 and 16
            // step by two, so (slot - 10) / 2 gives 0-3, e.g. slot 14 gives index 2, Leash glow.
            switch (slot) {
                case 10 -> { v = !plugin.isLeashBreak(); plugin.setLeashBreak(v); }
                case 12 -> { v = !plugin.isFallDamage(); plugin.setFallDamage(v); }
                case 14 -> { v = !plugin.isGlow();       plugin.setGlow(v); }
                case 16 -> { v = !plugin.isSpeed();      plugin.setSpeed(v); }
                case 22 -> { v = !plugin.isMultiLeash(); plugin.setMultiLeash(v); }
                case 30 -> { gui.openLeashPlayerMenu(player); return; }
                case 49 -> { gui.open(player); return; }
                default -> { return; }
            }
            // Slots 10, 12, 14, 16 and 22 map to LABELS 0-4.
            player.sendMessage(ChatColor.GREEN + LABELS[slot == 22 ? 4 : (slot - 10) / 2] + " set to " + v);
            gui.openLeashMenu(player); // refresh ON/OFF
            return;
        }

        // ── Per-Player Leash: the 54-slot player list ────────────────────────
        if (size == 54) {
            // Reaching here means the view has LEASH_PLAYER_MENU_TITLE, the last title in TITLES.
            // The 54-slot view is the player list, and clicking a head there opens that player's
            // settings screen.
            if (slot == 49) { gui.openLeashMenu(player); return; }
            String name = headName(e.getCurrentItem(), slot < size);
            if (name == null) return;
            Player target = Bukkit.getPlayerExact(name);
            if (target == null) {
                player.sendMessage(ChatColor.RED + "⚠ That player isn't online.");
                return;
            }
            gui.openLeashPlayerSettingsMenu(player, target);
            return;
        }

        // ── Per-Player Leash: the 27-slot settings screen ────────────────────
        if (slot == 22) { gui.openLeashPlayerMenu(player); return; }
        // Any other size is treated as the settings screen. Slots 10-14 index KEYS and LABELS,
        // e.g. slot 12 toggles falldamage for the target.
        if (slot < 10 || slot > 14) return;
        // The target is the name openLeashPlayerSettingsMenu stored.
        Player target = Bukkit.getPlayerExact(player.getMetadata("bl_leashTarget").get(0).asString());
        if (target == null) {
            player.sendMessage(ChatColor.RED + "⚠ That player isn't online.");
            return;
        }
        String key = KEYS[slot - 10];
        // The setting is read and negated for the target player, not for the clicking admin.
        boolean v = !plugin.getPlayerSetting(target.getUniqueId(), key);
        plugin.setPlayerSetting(target.getUniqueId(), key, v);
        player.sendMessage(ChatColor.GREEN + LABELS[slot - 10] + " for " + target.getName() + " set to " + v);
        gui.openLeashPlayerSettingsMenu(player, target); // refresh ON/OFF
    }

    /** The name of the player whose head was clicked in the menu, or null for anything else. */
    private String headName(ItemStack item, boolean inMenu) {
        // inMenu is false for heads in the player's own inventory, so those select nobody.
        if (!inMenu || item == null || item.getType() != Material.PLAYER_HEAD) return null;
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        // The owning profile's name is preferred; without one, the display name with colour codes
        // stripped is used.
        return meta.getOwningPlayer() != null ? meta.getOwningPlayer().getName() : ChatColor.stripColor(meta.getDisplayName());
    }

    private void setTime(Player player, long time, String label) {
        player.getWorld().setTime(time);
        player.sendMessage(ChatColor.GREEN + "🌙 Time set to " + label + "!");
    }

    private void setWeather(Player player, boolean storm, boolean thunder, String label) {
        player.getWorld().setStorm(storm);
        player.getWorld().setThundering(thunder);
        player.sendMessage(ChatColor.GREEN + "🌦 Weather set to " + label + "!");
    }

    private void setGameMode(Player player, GameMode mode) {
        player.setGameMode(mode);
        player.sendMessage(ChatColor.GREEN + "🎮 Gamemode set to " + mode.name() + "!");
    }
}
