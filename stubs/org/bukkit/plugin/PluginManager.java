/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final List<Consumer<Event>> handlers = new ArrayList<>();

    /** Each @EventHandler method runs for every called event of its parameter's type. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                Class<?> type = method.getParameterTypes()[0];
                handlers.add(event -> {
                    if (type.isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void callEvent(Event event) {
        handlers.forEach(handler -> handler.accept(event));
    }
}
