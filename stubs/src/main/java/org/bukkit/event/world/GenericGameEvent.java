// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.world;

import org.bukkit.GameEvent;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/** A game event (a step, a sound) at a location, heard within radius blocks unless cancelled. */
public class GenericGameEvent extends WorldEvent implements Cancellable {

    private final GameEvent event;
    private final Location location;
    private final Entity entity;
    private final int radius;
    private boolean cancelled;

    public GenericGameEvent(GameEvent event, Location location, Entity entity, int radius, boolean isAsync) {
        super(location.getWorld(), isAsync);
        this.event = event;
        this.location = location;
        this.entity = entity;
        this.radius = radius;
    }

    public GameEvent getEvent() {
        return event;
    }

    public Location getLocation() {
        return location;
    }

    public Entity getEntity() {
        return entity;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
