// Stand-in for the Paper server API: the order in which handlers of one event run.
package org.bukkit.event;

/** Handler order, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
