// Stand-in for a Minecraft server: loads plug-ins from their plugin.yml, keeps one world, its
// players and entities, recipes, commands, events and a scheduler, and carries out what players
// do. Everything shown is printed, colour codes stripped, and kept in a log.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File root;
    private final Consumer<String> out;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final World world = new World(this);
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServerTickManager tickManager = new ServerTickManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final List<Recipe> recipes = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<ClassLoader, JavaPlugin> loaders = new HashMap<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> banned = new HashSet<>();

    /** A server whose plug-ins keep their data under root/plugins/NAME; each printed line goes to out. */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        String plain = ChatColor.stripColor(line);
        log.add(plain);
        out.accept(plain);
    }

    /** Every line printed so far. */
    public List<String> getLog() { return new ArrayList<>(log); }

    // ── Plug-ins ──────────────────────────────────────────────────────────────

    /** Loads a plug-in jar in its own class loader and enables it. */
    public JavaPlugin loadPlugin(File jar) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        return load(loader, loader.findResource("plugin.yml"));
    }

    /** Loads the plug-in whose plugin.yml and classes the loader already reaches, as in a test. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws IOException {
        return load(loader, loader.getResource("plugin.yml"));
    }

    private JavaPlugin load(ClassLoader loader, URL pluginYml) throws IOException {
        if (pluginYml == null) throw new IOException("No plugin.yml");
        YamlConfiguration desc = new YamlConfiguration();
        try (Reader r = new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8)) {
            desc.load(r);
        }
        String name = desc.getString("name");
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(desc.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create the main class of " + name, e);
        }
        plugin.init(this, name, new File(root, "plugins/" + name), loader);
        ConfigurationSection cmds = desc.getConfigurationSection("commands");
        if (cmds != null) for (String c : cmds.getKeys(false))
            commands.put(c.toLowerCase(Locale.ROOT), new PluginCommand(c, desc.getString("commands." + c + ".usage", ""), plugin));
        plugins.add(plugin);
        loaders.put(loader, plugin);
        print("[console] Enabling " + name);
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            print("[console] Error while enabling " + name + ": " + t);
            t.printStackTrace();
            plugin.setEnabled(false);
        }
        return plugin;
    }

    public JavaPlugin getPluginByClassLoader(ClassLoader loader) { return loaders.get(loader); }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Disables the plug-ins, last loaded first, so they save. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin p = plugins.get(i);
            if (!p.isEnabled()) continue;
            print("[console] Disabling " + p.getName());
            p.onDisable();
            p.setEnabled(false);
        }
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServerTickManager getServerTickManager() { return tickManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld() { return world; }

    public boolean addRecipe(Recipe recipe) {
        for (Recipe r : recipes) if (r.getKey().equals(recipe.getKey())) return false;
        return recipes.add(recipe);
    }

    public List<Recipe> getRecipes() { return new ArrayList<>(recipes); }

    // ── Players and entities ──────────────────────────────────────────────────

    /** A player joins at the world spawn, with the UUID an offline-mode server gives the name. */
    public Player join(String name) {
        if (banned.contains(name.toLowerCase(Locale.ROOT))) {
            print("[console] " + name + " is banned from this server");
            return null;
        }
        Player p = online.get(name.toLowerCase(Locale.ROOT));
        if (p != null) return p;
        p = world.addPlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        online.put(name.toLowerCase(Locale.ROOT), p);
        print("[world] " + name + " joined as #" + p.getEntityId() + " " + p.getUniqueId());
        return p;
    }

    /** The player leaves: kicked, banned or quit. */
    public void disconnect(Player p, String reason) {
        if (online.remove(p.getName().toLowerCase(Locale.ROOT)) == null) return;
        p.closeInventory();
        p.remove();
        print("[world] " + p.getName() + " left: " + reason);
    }

    public void ban(String name) { banned.add(name.toLowerCase(Locale.ROOT)); }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    public Player getPlayerExact(String name) { return online.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayer(UUID uuid) {
        for (Player p : online.values()) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : world.getEntities()) if (e.getUniqueId().equals(uuid)) return e;
        return null;
    }

    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return online.size();
    }

    // ── What players do ───────────────────────────────────────────────────────

    /** Runs "label args..." for the sender; a false return shows the command's usage. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        try {
            if (command.getExecutor().onCommand(sender, command, words[0], args)) return true;
            if (!command.getUsage().isEmpty()) sender.sendMessage(command.getUsage().replace("<command>", words[0]));
        } catch (RuntimeException e) {
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            e.printStackTrace();
        }
        return false;
    }

    /** A chat line: a command when it starts with '/', otherwise shown to everyone unless cancelled. */
    public void chat(Player player, String message) {
        if (message.startsWith("/")) { dispatchCommand(player, message); return; }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) broadcastMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
    }

    /** Right-click with the main hand: on the entity, or into the air when it is null. */
    public void use(Player player, Entity target) {
        if (target != null) {
            pluginManager.callEvent(new PlayerInteractEntityEvent(player, target, EquipmentSlot.HAND));
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                hand.getType() == Material.AIR ? null : hand, EquipmentSlot.HAND));
    }

    /** The swap-hands key: the hands swap unless a handler cancels it. */
    public void swapHands(Player player) {
        PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        PlayerInventory inv = player.getInventory();
        ItemStack main = inv.getItemInMainHand(), off = inv.getItemInOffHand();
        inv.setItemInMainHand(off);
        inv.setItemInOffHand(main);
    }

    public void pressForward(Player player) { pluginManager.callEvent(new PlayerInputEvent(player, new Input(true))); }

    /**
     * A crafting table grid filled from the player's inventory slots (-1 for an empty cell; a slot
     * may feed several cells while it has items). The first matching recipe sets the result,
     * PrepareItemCraftEvent is fired, and a result that is left is crafted: one item per cell is
     * used up and the result goes to the player. Returns what was crafted, or null.
     */
    public ItemStack craft(Player player, int[] slots) {
        PlayerInventory inv = player.getInventory();
        ItemStack[] grid = new ItemStack[9];
        Map<Integer, Integer> used = new HashMap<>();
        for (int i = 0; i < 9; i++) {
            ItemStack s = slots[i] < 0 ? null : inv.getItem(slots[i]);
            if (s == null || s.getAmount() <= used.getOrDefault(slots[i], 0)) continue;
            used.merge(slots[i], 1, Integer::sum);
            grid[i] = s.clone();
            grid[i].setAmount(1);
        }
        CraftingInventory table = new CraftingInventory(grid);
        for (Recipe r : recipes) {
            if (r.matches(grid)) { table.setRecipe(r); table.setResult(r.getResult()); break; }
        }
        pluginManager.callEvent(new PrepareItemCraftEvent(table));
        ItemStack result = table.getResult();
        if (result == null || result.getType() == Material.AIR) {
            player.sendMessage("crafting result: nothing");
            return null;
        }
        for (Map.Entry<Integer, Integer> e : used.entrySet()) {
            ItemStack s = inv.getItem(e.getKey());
            s.setAmount(s.getAmount() - e.getValue());
            if (s.getAmount() <= 0) inv.setItem(e.getKey(), null);
        }
        for (ItemStack left : inv.addItem(result).values()) world.dropItemNaturally(player.getLocation(), left);
        player.sendMessage("crafting result: " + result);
        return result;
    }

    /** A click on a raw slot of the open inventory; a click that no handler cancels moves nothing here. */
    public void click(Player player, int rawSlot, boolean shift) {
        if (player.getOpenInventory() == null) {
            print("[console] " + player.getName() + " has no inventory open");
            return;
        }
        pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), player, rawSlot, shift));
    }

    /** Damage of a cause, from an attacker if given; taken unless a handler cancels it. */
    public void damage(Entity target, EntityDamageEvent.DamageCause cause, double amount, Entity attacker) {
        if (!(target instanceof LivingEntity le)) return;
        EntityDamageEvent event = attacker != null
                ? new EntityDamageByEntityEvent(attacker, target, cause, amount)
                : new EntityDamageEvent(target, cause, amount);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[world] " + describe(target) + " took no damage (" + cause + ")");
            return;
        }
        le.damage(event.getDamage());
        print("[world] " + describe(target) + " took " + event.getDamage() + " damage (" + cause + "), health "
                + le.getHealth() + "/" + le.getMaxHealth());
    }

    /** Advances the server: scheduled tasks, then the world. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            world.tick();
        }
    }

    public static String describe(Entity e) {
        return e instanceof Player p ? p.getName() : "#" + e.getEntityId() + " " + e.getType();
    }
}
