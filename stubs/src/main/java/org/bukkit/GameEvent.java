// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit;

/** A vibration-causing game event, such as a step or a block being opened. */
public final class GameEvent {
    public static final GameEvent STEP = new GameEvent("step");
    public static final GameEvent CONTAINER_OPEN = new GameEvent("container_open");

    private final String key;

    private GameEvent(String key) { this.key = key; }

    @Override
    public String toString() { return key; }
}
