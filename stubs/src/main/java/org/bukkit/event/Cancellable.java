// Stand-in for the Paper server API: an event whose action a listener can stop.
package org.bukkit.event;

/** An event that can be cancelled. */
public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
