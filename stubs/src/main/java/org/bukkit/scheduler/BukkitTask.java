// Stand-in for the Bukkit API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * No cancel method here, unlike Bukkit's BukkitTask interface.
 */
public class BukkitTask {
    private final JavaPlugin owner;
    final Runnable task;
    final long period;
    long nextRun;

    BukkitTask(JavaPlugin owner, Runnable task, long nextRun, long period) {
        this.owner = owner; this.task = task; this.nextRun = nextRun; this.period = period;
    }

    public JavaPlugin getOwner() { return owner; }
}
