// Stand-in for the Paper server API: marks a class whose @EventHandler methods handle events.
package org.bukkit.event;

/** A holder of event handlers. */
public interface Listener {
}
