// Stand-in for the Paper server API: a scheduled task.
package org.bukkit.scheduler;

/** A task of the scheduler. */
public interface BukkitTask {

    /** Stops the task; it does not run again. */
    void cancel();
}
