// Stand-in for the server's scheduler: tasks run on the ticks that the server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs first after the delay (at least the next tick), then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(t);
        return t;
    }

    /** Advances one tick and runs what is due, in the order scheduled; an exception is printed. */
    public void tick() {
        currentTick++;
        tasks.removeIf(t -> !t.getOwner().isEnabled());
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.nextRun > currentTick) continue;
            try {
                t.task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            t.nextRun += t.period;
        }
    }
}
