// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks by ticks, 20 a second. The server calls tick() every 50 ms; tests call it directly
 * instead of waiting. Asynchronous timers run at their ticks too.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs at the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(task, 1, 0);
    }

    /** Runs after delay ticks, then every period ticks until cancelled. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), period);
    }

    private synchronized BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + delay, period);
        tasks.add(scheduled);
        return scheduled;
    }

    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Iterator<BukkitTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
                BukkitTask task = iterator.next();
                if (!task.cancelled && task.nextTick <= currentTick) {
                    due.add(task);
                    task.nextTick += task.period;
                }
                if (task.cancelled || task.nextTick <= currentTick) {
                    iterator.remove();
                }
            }
        }
        for (BukkitTask task : due) {
            try {
                if (!task.cancelled) {
                    task.task.run();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
