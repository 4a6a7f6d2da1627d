// Stand-in for the Paper server API: runs tasks on server ticks (20 a second); the console's
// `tick` advances them. Asynchronous tasks run on the tick too.
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/** Repeating tasks driven by server ticks. */
public class BukkitScheduler {

    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private long tick;

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable body;
        final long period;
        long next;

        Task(Plugin plugin, Runnable body, long delay, long period) {
            this.plugin = plugin;
            this.body = body;
            // A negative period repeats every tick here; Bukkit runs such a task once.
            this.period = Math.max(1, period);
            this.next = tick + Math.max(1, delay);
        }

        @Override
        public void cancel() {
            tasks.remove(this);
        }
    }

    /** Runs the task after delay ticks (at least one), then every period ticks. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, delay, period);
        tasks.add(t);
        return t;
    }

    /** As runTaskTimer; the stand-in runs it on the tick as well. */
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period);
    }

    /** Advances one tick and runs the tasks that are due. */
    public void tick() {
        tick++;
        for (Task t : tasks) {
            if (t.next <= tick && tasks.contains(t)) {
                t.next += t.period;
                t.body.run();
            }
        }
    }

    /** Cancels every task of the plug-in. */
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }
}
