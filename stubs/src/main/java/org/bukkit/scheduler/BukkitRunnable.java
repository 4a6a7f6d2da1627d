// Stand-in for the Paper server API: a task that can schedule and cancel itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A runnable that knows its own task. */
public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    /** Schedules this runnable on the plug-in's server. */
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        // Unlike Bukkit, scheduling twice is not refused.
        task = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    /** Stops this runnable's task. */
    public void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
}
