// Stand-in for the Paper server API: the base of every event, the server's and plug-ins' own.
package org.bukkit.event;

/** An event; each event class keeps its listeners in a static HandlerList. */
public abstract class Event {

    /** The handler list of this event's class. */
    public abstract HandlerList getHandlers();
}
