// Stand-in for the Paper server API: registers plug-ins' event handlers and fires events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** Event registration and dispatch. */
public class PluginManager {

    /** Registers each @EventHandler method of the listener in its event class's HandlerList. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods register; Bukkit also takes non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Bukkit logs a wrong signature; here it is skipped silently.
            if (handler == null || method.getParameterCount() != 1) continue;
            try {
                HandlerList list = (HandlerList) method.getParameterTypes()[0]
                        .getMethod("getHandlerList").invoke(null);
                method.setAccessible(true);
                list.register(new HandlerList.Registered(plugin, listener, method,
                        handler.priority(), handler.ignoreCancelled()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(method + " handles no event with a handler list", e);
            }
        }
    }

    /** Runs the event's handlers in priority order, skipping ignoreCancelled ones once cancelled. */
    public void callEvent(Event event) {
        for (HandlerList.Registered h : event.getHandlers().getRegisteredListeners()) {
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // As on the real server, one failing handler does not stop the others.
                h.plugin().getLogger().severe("Could not pass " + event.getClass().getSimpleName()
                        + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
