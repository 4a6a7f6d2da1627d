// Stand-in for the Paper server API: the handlers registered for one event class.
package org.bukkit.event;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

/** The registered handlers of one event class, in priority order. */
public class HandlerList {

    /** Every handler list, so a disabled plug-in's handlers can be dropped from all of them. */
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<Registered> handlers = new CopyOnWriteArrayList<>();

    /** One handler method of a plug-in's listener. */
    public record Registered(Plugin plugin, Listener listener, Method method,
                             EventPriority priority, boolean ignoreCancelled) {
    }

    /** Creates a list; each event class holds one in a static field. */
    public HandlerList() {
        ALL.add(this);
    }

    /** Adds a handler, keeping priority order. */
    public void register(Registered handler) {
        // Duplicates are kept; Bukkit throws IllegalStateException for a listener already
        // registered.
        handlers.add(handler);
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    /** The handlers in the order they run. */
    public List<Registered> getRegisteredListeners() {
        return handlers;
    }

    /** Drops every handler of the plug-in from every list. */
    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL) list.handlers.removeIf(h -> h.plugin() == plugin);
    }
}
