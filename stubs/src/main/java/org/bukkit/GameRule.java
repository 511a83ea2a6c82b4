// Stand-in for the Bukkit API: the world game rules the plug-in switches.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>("doDaylightCycle", true);
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>("doMobSpawning", true);

    private final String name;
    private final T defaultValue;

    private GameRule(String name, T defaultValue) { this.name = name; this.defaultValue = defaultValue; }

    public String getName() { return name; }
    T getDefault() { return defaultValue; }
}
