/*
 * Lets the owner of a tamed flying mount climb or descend by pitch while holding forward.
 * onPlayerInput checks the flight and mounting switches, that the vehicle is a MobData flying
 * mount and that TamedMobManager names the rider as owner, and then sets the mob's vertical
 * velocity. A per-tick timer replays each rider's last forward input from forwardHeld, so the
 * effect continues between input events.
 */
package com.quarazo.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Input;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.util.Vector;

public class MountFlightListener implements Listener {

    private final QuaraZo plugin;
    private final TamedMobManager manager;

    private static final double VERTICAL_SPEED = 0.3;
    private static final float LOOK_THRESHOLD = 10.0F;
    /**
     * The last input of each rider holding forward. No event fires while only the pitch changes,
     * so it is handled again every tick until forward is let go or the ride ends.
     */
    private final Map<UUID, PlayerInputEvent> forwardHeld = new HashMap<>();

    public MountFlightListener(QuaraZo plugin, TamedMobManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        // Iterates over a copy because onPlayerInput removes and re-adds entries in forwardHeld
        // while the replay runs.
        plugin.getServer().getScheduler().runTaskTimer(plugin,
            () -> new ArrayList<>(forwardHeld.values()).forEach(this::onPlayerInput), 1L, 1L);
    }

    @EventHandler
    public void onPlayerInput(PlayerInputEvent event) {
        // Removed first, so any failed check below, such as dismounting or releasing forward,
        // stops further replays for this rider.
        forwardHeld.remove(event.getPlayer().getUniqueId());
        if (!plugin.isFlightEnabled()) return;
        if (!plugin.isMountingEnabled()) return;

        Player player = event.getPlayer();
        if (!(player.getVehicle() instanceof LivingEntity mob)) return;

        if (!MobData.isFlyingMount(mob.getType())) return;

        UUID mobUUID = mob.getUniqueId();
        if (!manager.isTamed(mobUUID)) return;
        if (!manager.getOwner(mobUUID).equals(player.getUniqueId())) return;

        Input input = event.getInput();
        if (!input.isForward()) return;
        forwardHeld.put(player.getUniqueId(), event);

        // Looking up climbs, looking down descends, level holds altitude
        float pitch = player.getLocation().getPitch();
        Vector velocity = mob.getVelocity();

        // Pitch is negative when looking up, so a pitch of −30 sets Y to 0.3; a pitch within 10
        // degrees of level, such as 5, sets Y to 0.
        if (pitch < -LOOK_THRESHOLD) {
            velocity.setY(VERTICAL_SPEED);
        } else if (pitch > LOOK_THRESHOLD) {
            velocity.setY(-VERTICAL_SPEED);
        } else {
            velocity.setY(0);
        }

        mob.setVelocity(velocity);
    }
}
