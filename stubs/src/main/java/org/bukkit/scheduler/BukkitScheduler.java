// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: a tick clock with no threads. Tasks
// "run now" and asynchronous ones run on the main thread right after the current action; delayed
// and repeating ones as ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now, created;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, now + Math.max(0, delay), period, created++);
        tasks.add(t);
        return t;
    }

    /** Runs every task that is due, earliest first, including those that they schedule for now. */
    public void runDue() {
        while (true) {
            BukkitTask next = tasks.stream().filter(t -> !t.cancelled && t.due <= now)
                    .min(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingLong(t -> t.order)).orElse(null);
            if (next == null) break;
            // Period 0 runs once here; Bukkit repeats it every tick.
            if (next.period > 0) next.due += next.period;
            else tasks.remove(next);
            try {
                next.work.run();
            } catch (RuntimeException e) {
                System.err.println("Error en una tarea programada:");
                e.printStackTrace();
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) { now++; runDue(); }
    }
}
