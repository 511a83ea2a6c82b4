/*
 * Runs the plugin's lifecycle and holds its settings: on enable it stores a static instance, loads
 * twelve server-wide boolean toggles from config.yml and per-player boolean overrides from
 * playerdata.yml, then builds the managers, recipes, GUIs and listeners and sets the command
 * executor. Every setter writes its change to disk at once. getPlayerSetting checks a player's
 * overrides first and otherwise falls back to the server defaults. On disable, both settings
 * stores and the tamed mobs are saved.
 */
package com.quarazo.plugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class QuaraZo extends JavaPlugin {
    
    /**
     * Set in onEnable and never cleared, so it is null only until the plugin is first enabled.
     */
    private static QuaraZo instance;
    
    // Server defaults
    private boolean leashBreak = false;
    private boolean fallDamage = false;
    private boolean glow = false;
    private boolean speed = false;
    private boolean multiLeash = false;
    
    // Taming settings
    private boolean tamingEnabled = true;
    private boolean mountingEnabled = true;
    private boolean tradingEnabled = true;
    private boolean giftingEnabled = true;
    private boolean saddlesEnabled = true;
    private boolean flightEnabled = true;
    private boolean celestialEnabled = true;
    
    // Player-specific overrides
    private final Map<UUID, Map<String, Boolean>> playerSettings = new HashMap<>();
    
    /**
     * Both are assigned in onEnable before loadPlayerSettings runs, and savePlayerSettings relies
     * on them being non-null.
     */
    private File playerDataFile;
    private FileConfiguration playerData;
    
    private TamedMobManager tamedMobManager;
    private MobShop mobShop;
    private DivineLeadManager divineLeadManager;
    private LeadManager leadManager;
    private SaddleManager saddleManager;
    private CelestialLeadManager celestialLeadManager;
    private CelestialLeadListener celestialLeadListener;
    
    @Override
    public void onEnable() {
        // Assigned before anything else, so every object constructed later in this method that
        // calls getInstance gets this plugin.
        instance = this;
        
        // Copies the bundled config.yml only when the file is missing, so loadServerSettings
        // always reads an existing config.
        saveDefaultConfig();
        loadServerSettings();
        
        // Load player data
        playerDataFile = new File(getDataFolder(), "playerdata.yml");
        // On first run, the data folder is created and the bundled playerdata.yml is copied in
        // without overwriting; after that, the existing file is loaded as it is.
        if (!playerDataFile.exists()) {
            playerDataFile.getParentFile().mkdirs();
            saveResource("playerdata.yml", false);
        }
        playerData = YamlConfiguration.loadConfiguration(playerDataFile);
        loadPlayerSettings();
        
        // Initialize managers
        tamedMobManager = new TamedMobManager(this);
        // Order matters because MobShop and several listeners take tamedMobManager, which must be
        // constructed first.
        mobShop = new MobShop(this, tamedMobManager);
        divineLeadManager = new DivineLeadManager(this);
        leadManager = new LeadManager(this);
        // Recipes are registered right after each manager is created, before the crafting listener
        // that uses them is registered.
        leadManager.registerRecipes();
        saddleManager = new SaddleManager(this);
        saddleManager.registerRecipes();
        celestialLeadManager = new CelestialLeadManager(this);
        celestialLeadManager.registerRecipe();
        
        // Initialize GUIs
        DivineLeadGUI divineGUI = new DivineLeadGUI(this, divineLeadManager, tamedMobManager);
        CelestialLeadGUI celestialGUI = new CelestialLeadGUI(divineLeadManager, tamedMobManager);
        // Kept in a field so that the registered listener (below) and the one
        // getCelestialLeadListener returns are the same object. celestialGUI is reachable only
        // through it.
        celestialLeadListener = new CelestialLeadListener(this, celestialLeadManager, celestialGUI, divineLeadManager, tamedMobManager);
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new LeashListener(this), this);
        getServer().getPluginManager().registerEvents(new TamingListener(this, tamedMobManager), this);
        getServer().getPluginManager().registerEvents(new MountListener(this, tamedMobManager, saddleManager), this);
        getServer().getPluginManager().registerEvents(new MountFlightListener(this, tamedMobManager), this);
        getServer().getPluginManager().registerEvents(new ShopListener(this, mobShop, tamedMobManager), this);
        getServer().getPluginManager().registerEvents(new DivineLeadListener(this, divineGUI, divineLeadManager, tamedMobManager), this);
        getServer().getPluginManager().registerEvents(new DivineLeadInteractListener(this, divineGUI, leadManager), this);
        getServer().getPluginManager().registerEvents(new DivineTamerChatListener(this, divineLeadManager), this);
        getServer().getPluginManager().registerEvents(new PetNamingListener(this, tamedMobManager, divineLeadManager), this);
        getServer().getPluginManager().registerEvents(new CraftingListener(leadManager, saddleManager, celestialLeadManager), this);
        // Registers the stored instance rather than a new one, for the reason given above.
        getServer().getPluginManager().registerEvents(celestialLeadListener, this);
        
        // Register commands
        getCommand("quarazo").setExecutor(new QuaraZoCommand(this));
        
        getLogger().info("QuaraZo enabled!");
    }
    
    @Override
    public void onDisable() {
        // Writes the in-memory toggles and overrides back to disk, so changes made since the last
        // save are not lost.
        saveServerSettings();
        savePlayerSettings();
        
        // Save tamed mobs
        if (tamedMobManager != null) {
            // The null check covers a disable that happens before onEnable created the managers.
            tamedMobManager.save();
        }
        
        getLogger().info("QuaraZo disabled.");
    }
    
    private void loadServerSettings() {
        // Each key has a default used when the config lacks it: false for these five server
        // toggles, and true for the taming toggles below.
        leashBreak = getConfig().getBoolean("server.leashbreak", false);
        fallDamage = getConfig().getBoolean("server.falldamage", false);
        glow = getConfig().getBoolean("server.glow", false);
        speed = getConfig().getBoolean("server.speed", false);
        multiLeash = getConfig().getBoolean("server.multileash", false);
        
        // Taming settings
        tamingEnabled = getConfig().getBoolean("server.taming", true);
        mountingEnabled = getConfig().getBoolean("server.mounting", true);
        tradingEnabled = getConfig().getBoolean("server.trading", true);
        giftingEnabled = getConfig().getBoolean("server.gifting", true);
        saddlesEnabled = getConfig().getBoolean("server.saddles", true);
        flightEnabled = getConfig().getBoolean("server.flight", true);
        celestialEnabled = getConfig().getBoolean("server.celestial", true);
    }
    
    /**
     * Copies all twelve fields into the config and rewrites config.yml. Every setter calls it, so
     * each toggle change persists immediately.
     */
    public void saveServerSettings() {
        getConfig().set("server.leashbreak", leashBreak);
        getConfig().set("server.falldamage", fallDamage);
        getConfig().set("server.glow", glow);
        getConfig().set("server.speed", speed);
        getConfig().set("server.multileash", multiLeash);
        
        // Taming settings
        getConfig().set("server.taming", tamingEnabled);
        getConfig().set("server.mounting", mountingEnabled);
        getConfig().set("server.trading", tradingEnabled);
        getConfig().set("server.gifting", giftingEnabled);
        getConfig().set("server.saddles", saddlesEnabled);
        getConfig().set("server.flight", flightEnabled);
        getConfig().set("server.celestial", celestialEnabled);
        
        saveConfig();
    }
    
    private void loadPlayerSettings() {
        // With no "players" section, such as in a fresh file, the override map stays empty.
        if (playerData.getConfigurationSection("players") == null) return;
        
        for (String uuidStr : playerData.getConfigurationSection("players").getKeys(false)) {
            // UUID.fromString throws for a key that is not in UUID form, and the exception
            // propagates out of onEnable.
            UUID uuid = UUID.fromString(uuidStr);
            Map<String, Boolean> settings = new HashMap<>();
            
            // Reads only one level below each UUID. For example, players.<uuid>.glow: true becomes
            // {glow=true}, and a non-boolean value reads as false.
            for (String key : playerData.getConfigurationSection("players." + uuidStr).getKeys(false)) {
                settings.put(key, playerData.getBoolean("players." + uuidStr + "." + key));
            }
            
            playerSettings.put(uuid, settings);
        }
    }
    
    /**
     * Only adds or overwrites keys in the YAML tree, so entries already in the file but absent
     * from the map are kept.
     */
    public void savePlayerSettings() {
        for (Map.Entry<UUID, Map<String, Boolean>> entry : playerSettings.entrySet()) {
            String uuidStr = entry.getKey().toString();
            for (Map.Entry<String, Boolean> setting : entry.getValue().entrySet()) {
                playerData.set("players." + uuidStr + "." + setting.getKey(), setting.getValue());
            }
        }
        
        // A failed save is printed and swallowed, so callers carry on and the in-memory map keeps
        // the new values.
        try {
            playerData.save(playerDataFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    // Server defaults getters
    public boolean isLeashBreak() { return leashBreak; }
    public boolean isFallDamage() { return fallDamage; }
    public boolean isGlow() { return glow; }
    public boolean isSpeed() { return speed; }
    public boolean isMultiLeash() { return multiLeash; }
    
    /**
     * Each setter updates the field and then saves the whole config file.
     */
    public void setLeashBreak(boolean v) { leashBreak = v; saveServerSettings(); }
    public void setFallDamage(boolean v) { fallDamage = v; saveServerSettings(); }
    public void setGlow(boolean v) { glow = v; saveServerSettings(); }
    public void setSpeed(boolean v) { speed = v; saveServerSettings(); }
    public void setMultiLeash(boolean v) { multiLeash = v; saveServerSettings(); }
    
    // Taming settings getters
    public boolean isTamingEnabled() { return tamingEnabled; }
    public boolean isMountingEnabled() { return mountingEnabled; }
    public boolean isTradingEnabled() { return tradingEnabled; }
    public boolean isGiftingEnabled() { return giftingEnabled; }
    public boolean isSaddlesEnabled() { return saddlesEnabled; }
    public boolean isFlightEnabled() { return flightEnabled; }
    public boolean isCelestialEnabled() { return celestialEnabled; }
    
    // Taming settings setters
    public void setTamingEnabled(boolean v) { tamingEnabled = v; saveServerSettings(); }
    public void setMountingEnabled(boolean v) { mountingEnabled = v; saveServerSettings(); }
    public void setTradingEnabled(boolean v) { tradingEnabled = v; saveServerSettings(); }
    public void setGiftingEnabled(boolean v) { giftingEnabled = v; saveServerSettings(); }
    public void setSaddlesEnabled(boolean v) { saddlesEnabled = v; saveServerSettings(); }
    public void setFlightEnabled(boolean v) { flightEnabled = v; saveServerSettings(); }
    public void setCelestialEnabled(boolean v) { celestialEnabled = v; saveServerSettings(); }
    
    // Player-specific getters
    public boolean getPlayerSetting(UUID uuid, String key) {
        // An explicit override wins. For example, with glow=false on the server and {glow=true}
        // for the player, this returns true, while "speed" for that player falls through to the
        // speed field.
        if (playerSettings.containsKey(uuid) && playerSettings.get(uuid).containsKey(key)) {
            return playerSettings.get(uuid).get(key);
        }
        // Only the five leash-related keys have server fallbacks. Any other key without an
        // override, "taming" included, returns false rather than a taming toggle.
        return switch (key) {
            case "leashbreak" -> leashBreak;
            case "falldamage" -> fallDamage;
            case "glow" -> glow;
            case "speed" -> speed;
            case "multileash" -> multiLeash;
            default -> false;
        };
    }
    
    public void setPlayerSetting(UUID uuid, String key, boolean value) {
        // The player's inner map is created on the first override, and every call rewrites
        // playerdata.yml.
        playerSettings.computeIfAbsent(uuid, k -> new HashMap<>()).put(key, value);
        savePlayerSettings();
    }
    
    /**
     * True even when the override equals the server default, which lets callers tell an explicit
     * choice apart from a fallback.
     */
    public boolean hasPlayerOverride(UUID uuid, String key) {
        return playerSettings.containsKey(uuid) && playerSettings.get(uuid).containsKey(key);
    }
    
    /**
     * These return null until onEnable has run.
     */
    public TamedMobManager getTamedMobManager() { return tamedMobManager; }
    public MobShop getMobShop() { return mobShop; }
    public DivineLeadManager getDivineLeadManager() { return divineLeadManager; }
    public LeadManager getLeadManager() { return leadManager; }
    public SaddleManager getSaddleManager() { return saddleManager; }
    public CelestialLeadManager getCelestialLeadManager() { return celestialLeadManager; }
    public CelestialLeadListener getCelestialLeadListener() { return celestialLeadListener; }
    
    /**
     * Returns null before the first enable. It is not reset on disable.
     */
    public static QuaraZo getInstance() { return instance; }
}
