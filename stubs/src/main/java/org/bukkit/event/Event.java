// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event;

/**
 * Base of all events. The stand-in plugin manager dispatches by reflection over {@link EventHandler}
 * methods, so there is no handler list here.
 */
public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public boolean isAsynchronous() {
        return async;
    }
}
