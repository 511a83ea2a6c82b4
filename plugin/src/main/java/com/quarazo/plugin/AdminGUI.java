/*
 * Builds the chest-style admin menus and opens them for a player. Each open method creates a fresh
 * inventory with no holder and frames it with glass panes through fillBorder. It then places icons
 * made by makeItem, makeToggleItem or makePlayerHead at fixed slots and opens the view. The code
 * here only draws views; a menu can be told apart only by its title constant, its size and its
 * slot positions. The leash menus read toggle state from the plugin, and two menus write metadata
 * keys on the viewing player.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Builds the admin inventory menus.
 */
public class AdminGUI {

    /**
     * Used to read the server-wide and per-player leash flags, and as the owning plugin for every
     * metadata value set here.
     */
    private final QuaraZo plugin;

    /**
     * Each title starts with dark gray and bold codes, so code that matches menus by title must
     * compare against these exact constants, codes included.
     */
    public static final String MAIN_MENU_TITLE   = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "✦ Server Tools ✦";
    public static final String TICK_MENU_TITLE   = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "⚡ Tick Speed";
    public static final String TIME_MENU_TITLE   = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "🌙 Set Time";
    public static final String WEATHER_MENU_TITLE= ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "🌦 Set Weather";
    public static final String GAMEMODE_MENU_TITLE=ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "🎮 Gamemode";
    public static final String PLAYER_MENU_TITLE = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "👤 Player Actions";
    public static final String LEASH_MENU_TITLE  = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "🐾 Leash Settings";
    /**
     * Both per-player menus use this same title; only their sizes tell them apart: 54 slots for
     * the player list, 27 for one player's toggles.
     */
    public static final String LEASH_PLAYER_MENU_TITLE = ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "🐾 Per-Player Leash";

    public AdminGUI(QuaraZo plugin) {
        this.plugin = plugin;
    }

    // ══════════════════════════════════════════════════════════════════
    //  MAIN MENU
    // ══════════════════════════════════════════════════════════════════
    public void open(Player player) {
        // 54 slots is six rows; once fillBorder has run, the free area is rows 1 to 4, columns 1
        // to 7.
        Inventory inv = Bukkit.createInventory(null, 54, MAIN_MENU_TITLE);
        // The border is drawn first so that later setItem calls win: the items at 46 and 52 sit in
        // the bottom border row and replace its panes.
        fillBorder(inv);

        // Row 1 icons (slots 10-16)
        inv.setItem(10, makeItem(Material.CLOCK,        ChatColor.YELLOW  + "⚡ Tick Speed",    "Adjust the server tick speed", "Change game speed (default: 20)"));
        inv.setItem(12, makeItem(Material.CHEST,        ChatColor.RED     + "🗑 Clear Inventory","Wipe your entire inventory", "Removes all items from your inventory"));
        inv.setItem(14, makeItem(Material.SUNFLOWER,    ChatColor.GOLD    + "🌙 Set Time",       "Change the world time", "Day, Night, Noon, Midnight"));
        inv.setItem(16, makeItem(Material.WATER_BUCKET, ChatColor.AQUA    + "🌦 Set Weather",    "Change the weather", "Clear, Rain, or Thunder"));

        // Row 2 icons (slots 28-34)
        inv.setItem(28, makeItem(Material.DIAMOND_SWORD, ChatColor.GREEN  + "🎮 Gamemode",    "Switch your gamemode", "Survival, Creative, Adventure, Spectator"));
        inv.setItem(30, makeItem(Material.PLAYER_HEAD,   ChatColor.LIGHT_PURPLE + "👤 Player Actions","Manage online players", "Kick, Ban, Op, Deop, Heal, Feed"));
        inv.setItem(32, makeItem(Material.GOLDEN_APPLE,  ChatColor.WHITE  + "✨ Heal & Feed Self","Restore your health and hunger", "Sets HP to max and fills hunger bar"));
        inv.setItem(34, makeItem(Material.COMPASS,       ChatColor.YELLOW + "🌍 Teleport to Spawn", "Teleport yourself to world spawn", ""));

        // Row 3 — Leash settings + misc actions
        inv.setItem(38, makeItem(Material.LEAD,           ChatColor.GREEN  + "🐾 Leash Settings",  "Configure leash features", "Server-wide and per-player settings"));
        inv.setItem(40, makeItem(Material.TNT,            ChatColor.RED    + "💥 Kill All Mobs",   "Remove all hostile mobs from world", "Does not affect players or tamed animals"));
        inv.setItem(42, makeItem(Material.LIGHT,          ChatColor.YELLOW + "☀ Toggle Daylight Cycle", "Toggle the daylight cycle on/off", ""));
        inv.setItem(46, makeItem(Material.GRASS_BLOCK,    ChatColor.GREEN  + "🌱 Toggle Mob Spawning", "Toggle natural mob spawning", ""));

        // Close button
        inv.setItem(52, makeItem(Material.BARRIER, ChatColor.RED + "✖ Close", "Close this menu", ""));

        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  LEASH SETTINGS MENU
    // ══════════════════════════════════════════════════════════════════
    public void openLeashMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, LEASH_MENU_TITLE);
        fillBorder(inv);

        // The five flags are read once, so the menu is a snapshot and shows a changed value only
        // when it is opened again.
        boolean leashBreak = plugin.isLeashBreak();
        boolean fallDamage = plugin.isFallDamage();
        boolean glow       = plugin.isGlow();
        boolean speed      = plugin.isSpeed();
        boolean multiLeash = plugin.isMultiLeash();

        inv.setItem(10, makeToggleItem(Material.LEAD,         "🔗 Leash Break",  leashBreak, "Allow leashes to break with distance"));
        inv.setItem(12, makeToggleItem(Material.FEATHER,      "🪶 Fall Damage",  fallDamage, "Allow fall damage while leashed"));
        inv.setItem(14, makeToggleItem(Material.GLOWSTONE,    "✨ Leash Glow",   glow,       "Leashed mobs emit a glow effect"));
        inv.setItem(16, makeToggleItem(Material.SUGAR,        "⚡ Speed Boost",  speed,      "Leashed mobs keep up with you better"));
        // Slot 22 is the middle of row 2, under the four toggles in row 1.
        inv.setItem(22, makeToggleItem(Material.TRIPWIRE_HOOK,"🔀 Multi-Leash",  multiLeash, "Leash multiple mobs at once"));

        inv.setItem(30, makeItem(Material.PLAYER_HEAD, ChatColor.AQUA + "👤 Per-Player Settings", "Configure settings for individual players", "Click to open player list"));
        inv.setItem(49, makeItem(Material.ARROW,       ChatColor.GRAY + "← Back",  "Return to main menu"));

        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  PER-PLAYER LEASH SETTINGS
    // ══════════════════════════════════════════════════════════════════
    public void openLeashPlayerMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 54, LEASH_PLAYER_MENU_TITLE);
        fillBorder(inv);

        // The online collection is copied into a list so it can be read by index; the head order
        // follows that collection's iteration order.
        List<Player> online = new ArrayList<>(Bukkit.getServer().getOnlinePlayers());
        // These 21 slots are the inner columns 1 to 7 of rows 1, 2 and 3, clear of the border.
        int[] playerSlots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

        // The minimum caps the loop at both sizes and there is no paging: with 25 players online,
        // only the first 21 get a head and the rest are left out.
        for (int i = 0; i < Math.min(online.size(), playerSlots.length); i++) {
            Player target = online.get(i);
            inv.setItem(playerSlots[i], makePlayerHead(target));
        }

        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to leash settings"));
        player.openInventory(inv);
    }

    public void openLeashPlayerSettingsMenu(Player admin, Player target) {
        // Three rows give a single inner row, slots 10 to 16, for the toggles.
        Inventory inv = Bukkit.createInventory(null, 27, LEASH_PLAYER_MENU_TITLE);
        fillBorder(inv);

        UUID uuid = target.getUniqueId();
        // Settings are read by the target's UUID and a lowercase key string; these keys must match
        // whatever the plugin's per-player store uses.
        boolean leashBreak = plugin.getPlayerSetting(uuid, "leashbreak");
        boolean fallDamage = plugin.getPlayerSetting(uuid, "falldamage");
        boolean glow       = plugin.getPlayerSetting(uuid, "glow");
        boolean speed      = plugin.getPlayerSetting(uuid, "speed");
        boolean multiLeash = plugin.getPlayerSetting(uuid, "multileash");

        // The target's name goes into each label, and makeToggleItem then puts a green or red code
        // in front of the whole label.
        inv.setItem(10, makeToggleItem(Material.LEAD,          "🔗 Leash Break ["+target.getName()+"]",  leashBreak, "Override leash break for this player"));
        inv.setItem(11, makeToggleItem(Material.FEATHER,       "🪶 Fall Damage ["+target.getName()+"]",  fallDamage, "Override fall damage for this player"));
        inv.setItem(12, makeToggleItem(Material.GLOWSTONE,     "✨ Glow ["+target.getName()+"]",         glow,       "Override glow for this player"));
        inv.setItem(13, makeToggleItem(Material.SUGAR,         "⚡ Speed ["+target.getName()+"]",        speed,      "Override speed for this player"));
        inv.setItem(14, makeToggleItem(Material.TRIPWIRE_HOOK, "🔀 Multi-Leash ["+target.getName()+"]", multiLeash, "Override multi-leash for this player"));

        // Slot 22 is in the bottom border row, so this button replaces a glass pane.
        inv.setItem(22, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to player list"));

        // Store target name in admin's metadata
        admin.setMetadata("bl_leashTarget", new FixedMetadataValue(plugin, target.getName()));
        // The target's name, not its UUID, is saved on the admin before the view opens, so it is
        // in place before any interaction with the menu can happen.
        admin.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  TICK SPEED MENU
    // ══════════════════════════════════════════════════════════════════
    public void openTickMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, TICK_MENU_TITLE);
        fillBorder(inv);

        // speeds, icons, labels and slots are parallel arrays read at the same index and must stay
        // the same length: index 3 gives a clock labelled "20 (Normal)" in slot 13.
        int[] speeds  = {1, 5, 10, 20, 40, 80, 100};
        Material[] icons = {
                Material.DEAD_BUSH,    Material.BROWN_MUSHROOM, Material.OAK_SAPLING,
                Material.CLOCK,        Material.LIGHTNING_ROD,   Material.BLAZE_ROD,
                Material.NETHER_STAR
        };
        String[] labels = {"1 (Very Slow)", "5 (Slow)", "10 (Half Speed)", "20 (Normal)", "40 (Fast)", "80 (Very Fast)", "100 (Max)"};

        int[] slots = {10, 11, 12, 13, 14, 15, 16};
        // The loop runs to speeds.length, so any shorter companion array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < speeds.length; i++) {
            inv.setItem(slots[i], makeItem(icons[i],
                    ChatColor.AQUA + "Tick: " + labels[i],
                    "Set tick speed to " + speeds[i]));
        }

        inv.setItem(22, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to main menu"));
        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  TIME MENU
    // ══════════════════════════════════════════════════════════════════
    public void openTimeMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, TIME_MENU_TITLE);
        fillBorder(inv);

        // Even slots 10 to 16 leave a gap between the four choices; the back button sits in the
        // bottom border at 22.
        inv.setItem(10, makeItem(Material.SUNFLOWER,   ChatColor.YELLOW + "☀ Day",     "Set time to Day"));
        inv.setItem(12, makeItem(Material.BLAZE_POWDER,ChatColor.GOLD   + "🌅 Noon",   "Set time to Noon"));
        inv.setItem(14, makeItem(Material.ENDER_PEARL, ChatColor.BLUE   + "🌙 Night",  "Set time to Night"));
        inv.setItem(16, makeItem(Material.INK_SAC,     ChatColor.DARK_BLUE + "🌑 Midnight", "Set time to Midnight"));
        inv.setItem(22, makeItem(Material.ARROW,       ChatColor.GRAY + "← Back", "Return to main menu"));
        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  WEATHER MENU
    // ══════════════════════════════════════════════════════════════════
    public void openWeatherMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, WEATHER_MENU_TITLE);
        fillBorder(inv);

        // Three choices go on the odd slots 11, 13 and 15 so that they sit centred in the inner
        // row.
        inv.setItem(11, makeItem(Material.SUNFLOWER,    ChatColor.YELLOW + "☀ Clear",   "Set weather to Clear"));
        inv.setItem(13, makeItem(Material.WATER_BUCKET, ChatColor.AQUA   + "🌧 Rain",   "Set weather to Rain"));
        inv.setItem(15, makeItem(Material.TRIDENT,      ChatColor.DARK_AQUA + "⚡ Thunder", "Set weather to Thunder"));
        inv.setItem(22, makeItem(Material.ARROW,        ChatColor.GRAY + "← Back", "Return to main menu"));
        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  GAMEMODE MENU
    // ══════════════════════════════════════════════════════════════════
    public void openGamemodeMenu(Player player) {
        Inventory inv = Bukkit.createInventory(null, 27, GAMEMODE_MENU_TITLE);
        fillBorder(inv);

        inv.setItem(10, makeItem(Material.IRON_SWORD,   ChatColor.GREEN  + "⚔ Survival",   "Switch to Survival mode"));
        inv.setItem(12, makeItem(Material.DIAMOND_BLOCK,ChatColor.AQUA   + "🔷 Creative",  "Switch to Creative mode"));
        inv.setItem(14, makeItem(Material.MAP,          ChatColor.YELLOW + "📜 Adventure", "Switch to Adventure mode"));
        inv.setItem(16, makeItem(Material.ENDER_EYE,    ChatColor.LIGHT_PURPLE + "👁 Spectator","Switch to Spectator mode"));
        inv.setItem(22, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to main menu"));
        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  PLAYER ACTIONS MENU
    // ══════════════════════════════════════════════════════════════════
    public void openPlayerMenu(Player player) {
        // Uses the same 21-slot player grid as the per-player leash list; rows 4 and 5 hold the
        // action buttons and the back button.
        Inventory inv = Bukkit.createInventory(null, 54, PLAYER_MENU_TITLE);
        fillBorder(inv);

        List<Player> online = new ArrayList<>(Bukkit.getServer().getOnlinePlayers());
        int[] playerSlots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

        for (int i = 0; i < Math.min(online.size(), playerSlots.length); i++) {
            inv.setItem(playerSlots[i], makePlayerHead(online.get(i)));
        }

        // Action buttons on row 5
        inv.setItem(37, makeItem(Material.BOOK,        ChatColor.GREEN + "OP Player",    "Select a player head first"));
        inv.setItem(38, makeItem(Material.BARRIER,     ChatColor.RED   + "DEOP Player",  "Select a player head first"));
        inv.setItem(40, makeItem(Material.GOLDEN_APPLE,ChatColor.LIGHT_PURPLE + "Heal",   "Select a player head first"));
        inv.setItem(41, makeItem(Material.COOKED_BEEF, ChatColor.GOLD   + "Feed",         "Select a player head first"));
        inv.setItem(43, makeItem(Material.IRON_BOOTS,  ChatColor.YELLOW + "Kick",         "Select a player head first"));
        // Slot 44 is the right-hand border cell of row 4, so the Ban button replaces that glass
        // pane.
        inv.setItem(44, makeItem(Material.WITHER_SKELETON_SKULL, ChatColor.DARK_RED + "Ban", "Select a player head first"));

        inv.setItem(49, makeItem(Material.ARROW, ChatColor.GRAY + "← Back", "Return to main menu"));

        // Reset the selected player
        player.setMetadata("bl_selectedPlayer", new FixedMetadataValue(plugin, ""));
        // The selection is set to an empty string each time this menu opens, so no player chosen
        // during an earlier visit carries over.
        player.openInventory(inv);
    }

    // ══════════════════════════════════════════════════════════════════
    //  HELPERS
    // ══════════════════════════════════════════════════════════════════
    private ItemStack makeToggleItem(Material mat, String name, boolean enabled, String... lore) {
        // Builds an on/off icon. The state sets the name colour and the first lore line: a
        // disabled item gets a red name and "● OFF", then each given lore line in gray, then a
        // yellow "Click to toggle".
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for air; the guard then returns the bare item
        // without a name or lore.
        if (meta != null) {
            meta.setDisplayName((enabled ? ChatColor.GREEN : ChatColor.RED) + name);
            List<String> loreList = new ArrayList<>();
            loreList.add(enabled ? ChatColor.GREEN + "● ON" : ChatColor.RED + "● OFF");
            for (String l : lore) loreList.add(ChatColor.GRAY + l);
            loreList.add(ChatColor.YELLOW + "Click to toggle");
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Makes a named icon whose lore lines are each prefixed with gray; with no lore arguments, the
     * lore list is empty.
     */
    private ItemStack makeItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            // Stream.toList yields an unmodifiable list, which is passed straight to setLore.
            meta.setLore(Arrays.stream(lore).map(l -> ChatColor.GRAY + l).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Makes a head that shows the target's skin, name, current ping and game mode; the values are
     * read once, when the menu is built.
     */
    private ItemStack makePlayerHead(Player target) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The cast holds because the item is PLAYER_HEAD, whose meta is a SkullMeta.
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        if (meta != null) {
            // setOwningPlayer ties the skull's skin to the target player.
            meta.setOwningPlayer(target);
            meta.setDisplayName(ChatColor.AQUA + target.getName());
            meta.setLore(List.of(
                    ChatColor.GRAY + "Ping: " + target.getPing() + "ms",
                    ChatColor.GRAY + "Gamemode: " + target.getGameMode().name(),
                    ChatColor.YELLOW + "Click to select"
            ));
            head.setItemMeta(meta);
        }
        return head;
    }

    /**
     * Places one shared pane, named " ", on every edge slot. The size must be a multiple of nine:
     * with 27, the top is 0 to 8, the bottom 18 to 26, and the sides 9 and 17.
     */
    private void fillBorder(Inventory inv) {
        ItemStack glass = makeItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        int size = inv.getSize();
        // rows is used to reach every side row: with 54, rows is 6, so the side loop runs for rows
        // 1 to 4 and fills 9, 17, 18, 26, 27, 35, 36 and 44.
        int rows = size / 9;
        // Top and bottom rows
        for (int i = 0; i < 9; i++) {
            inv.setItem(i, glass);
            // size - 9 + i indexes the last row: with 54 slots it covers 45 to 53.
            inv.setItem(size - 9 + i, glass);
        }
        // Left and right column
        for (int i = 1; i < rows - 1; i++) {
            inv.setItem(i * 9, glass);
            inv.setItem(i * 9 + 8, glass);
        }
    }
}
