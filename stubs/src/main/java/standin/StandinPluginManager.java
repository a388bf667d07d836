// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;

/** The loaded plug-ins and their event handlers. */
public class StandinPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final JavaPluginLoader loader;

    /** Events that a server hands to the handlers of their superclass, having no handler list of their own. */
    private static final Set<String> SHARED_LISTS = Set.of("EntityDamageByEntityEvent", "EntityTargetLivingEntityEvent",
            "HangingBreakByEntityEvent");

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}

    StandinPluginManager(StandinServer server) { this.loader = new JavaPluginLoader(server); }

    void add(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    @Override public Plugin getPlugin(String name) { return plugins.get(name); }
    @Override public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    /** Each public @EventHandler method taking one event. */
    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and a disabled plug-in is accepted, whereas Bukkit also
        // registers private handler methods and throws IllegalPluginAccessException when the
        // plug-in is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info.priority()));
    }

    /**
     * Runs the handlers of the event's handler list that take its class by priority, LOWEST to MONITOR, skipping ignoreCancelled
     * ones once cancelled.
     */
    @Override
    public void callEvent(Event event) {
        List<Handler> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(handlers);
        }
        for (Handler h : snapshot) {
            Class<?> type = h.method.getParameterTypes()[0];
            if (listOwner(type) != listOwner(event.getClass()) || !type.isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName()
                        + " to " + h.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Class<?> listOwner(Class<?> type) {
        return SHARED_LISTS.contains(type.getSimpleName()) ? listOwner(type.getSuperclass()) : type;
    }

    Plugin load(ClassLoader classLoader, java.io.File pluginsFolder) throws Exception {
        Plugin plugin = loader.loadPlugin(classLoader, pluginsFolder);
        add(plugin);
        return plugin;
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        try {
            loader.enablePlugin(plugin);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    /** Disables the plug-in and drops its handlers. */
    @Override
    public synchronized void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            loader.disablePlugin(plugin);
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        // Only the handlers are dropped here, while Bukkit's disablePlugin also cancels the
        // plug-in's scheduler tasks.
        handlers.removeIf(h -> h.plugin == plugin);
    }
}
