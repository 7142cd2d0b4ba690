/*
 * Stand-in implementation of the Bukkit API's PluginManager: keeps the @EventHandler methods of
 * registered listeners per exact event class (as Bukkit's per-class handler lists do) and calls
 * them in priority order, skipping ignoreCancelled handlers once the event is cancelled. A
 * handler's exception is logged and the next handler still runs. "Vault" counts as enabled.
 */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority,
            boolean ignoreCancelled) {
    }

    private final StandInServer server;
    private final Map<Class<?>, List<Handler>> handlers = new HashMap<Class<?>, List<Handler>>();

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // No check that the plug-in is enabled, unlike Bukkit, which throws
        // IllegalPluginAccessException when a disabled plug-in registers a listener.
        Set<Method> methods = new LinkedHashSet<Method>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            List<Handler> list = handlers.computeIfAbsent(method.getParameterTypes()[0], key -> new ArrayList<Handler>());
            list.add(new Handler(plugin, listener, method, annotation.priority(), annotation.ignoreCancelled()));
            list.sort(Comparator.comparing(Handler::priority));
        }
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // This gives true for "Vault" whether or not such a plug-in is loaded, unlike Bukkit,
        // which answers true only for a loaded, enabled plug-in of that name.
        return "Vault".equals(name) || server.isPluginEnabled(name);
    }

    @Override
    public void callEvent(Event event) {
        List<Handler> list = handlers.get(event.getClass());
        if (list == null) {
            return;
        }
        for (Handler handler : new ArrayList<Handler>(list)) {
            if (!handler.plugin().isEnabled() || handler.ignoreCancelled() && event instanceof Cancellable
                    && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.logThrowable("[Server] ", "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.logThrowable("[Server] ", "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getName(), e);
            }
        }
    }

    /** Drops every handler of the plug-in. */
    void unregister(Plugin plugin) {
        for (List<Handler> list : handlers.values()) {
            list.removeIf(handler -> handler.plugin() == plugin);
        }
    }
}
