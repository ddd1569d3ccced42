// Stand-in for Bukkit's org.bukkit.scheduler.BukkitTask: a task of the tick clock.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable work;
    final long period;
    final long order;
    long due;
    boolean cancelled;

    BukkitTask(Runnable work, long due, long period, long order) { this.work = work; this.due = due; this.period = period; this.order = order; }

    public void cancel() { cancelled = true; }
}
