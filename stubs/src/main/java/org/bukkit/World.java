// Stand-in for the server's one world: time, weather, game rules, blocks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps blocks as a map from "x,y,z" strings to materials, holding no AIR entries, and entities by
 * an id counter shared with players, in spawn order; the server's tick drives time, effects and
 * leash checks. Unlike Bukkit, the name and spawn point are fixed.
 */
public class World {
    private final Server server;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<String, Material> blocks = new HashMap<>();
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final Location spawn = new Location(this, 0, 64, 0);
    private int nextId = 1;
    private long time;
    private boolean storm;
    private boolean thundering;

    World(Server server) { this.server = server; }

    public Server getServer() { return server; }
    public String getName() { return "world"; }
    public Location getSpawnLocation() { return spawn.clone(); }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.getOrDefault(rule, rule.getDefault()); }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    // ── Blocks: air unless set ────────────────────────────────────────────────

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }

    public void setTypeAt(int x, int y, int z, Material type) {
        Material old = blocks.remove(x + "," + y + "," + z);
        if (type != Material.AIR) blocks.put(x + "," + y + "," + z, type);
        else if (old != null) server.print("[world] block " + old + " at " + x + " " + y + " " + z + " broken");
    }

    // ── Entities ──────────────────────────────────────────────────────────────

    /** A Firework, a Monster for hostile types, a Mob for the other living ones. */
    public Entity spawnEntity(Location loc, EntityType type) {
        int id = nextId++;
        Entity e;
        if (type == EntityType.FIREWORK_ROCKET) e = new Firework(this, UUID.randomUUID(), id, loc);
        else if (type.isHostile()) e = new Monster(this, type, UUID.randomUUID(), id, loc);
        else if (type.isAlive()) e = new Mob(this, type, UUID.randomUUID(), id, loc);
        else e = new Entity(this, type, UUID.randomUUID(), id, loc);
        entities.put(id, e);
        server.print("[world] spawned #" + id + " " + type + " " + e.getUniqueId() + " at " + loc);
        return e;
    }

    Player addPlayer(String name, UUID uuid) {
        Player p = new Player(this, name, uuid, nextId++, spawn);
        entities.put(p.getEntityId(), p);
        return p;
    }

    public void removeEntity(Entity e) { entities.remove(e.getEntityId()); }

    public Entity getEntity(int id) { return entities.get(id); }

    public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof LivingEntity le) list.add(le);
        return list;
    }

    /**
     * Only prints a line: unlike Bukkit, no item entity is spawned or returned, so the stack never
     * shows up in getEntities.
     */
    public void dropItemNaturally(Location loc, ItemStack item) {
        server.print("[world] dropped " + item + " at " + loc);
    }

    public void spawnParticle(Particle particle, Location loc, int count) {
        server.print("[world] particle " + particle + " x" + count + " at " + loc);
    }

    /**
     * The offsets and speed are ignored, so the printed line is the same as for the short form.
     */
    public void spawnParticle(Particle particle, Location loc, int count, double offX, double offY, double offZ, double speed) {
        spawnParticle(particle, loc, count);
    }

    /**
     * One tick: the clock runs with the daylight cycle, effects run down, and a leashed mob more
     * than 10 blocks from its holder fires EntityUnleashEvent (DISTANCE); unless cancelled, the
     * leash breaks and a lead drops.
     */
    void tick() {
        if (getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE)) setTime(time + 1);
        for (LivingEntity le : getLivingEntities()) {
            le.tickEffects();
            if (le.isLeashed() && le.getLeashHolder().getLocation().distance(le.getLocation()) > 10) {
                org.bukkit.event.entity.EntityUnleashEvent ev = new org.bukkit.event.entity.EntityUnleashEvent(
                        le, org.bukkit.event.entity.EntityUnleashEvent.UnleashReason.DISTANCE);
                server.getPluginManager().callEvent(ev);
                if (!ev.isCancelled()) {
                    le.setLeashHolder(null);
                    dropItemNaturally(le.getLocation(), new ItemStack(Material.LEAD));
                }
            }
        }
    }
}
