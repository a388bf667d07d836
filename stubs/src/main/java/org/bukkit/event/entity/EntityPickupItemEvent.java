// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** A living entity picking up an item; remaining is what stays on the ground afterwards. */
public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

    private final Item item;
    private final int remaining;
    private boolean cancel;

    public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
        super(entity);
        this.item = item;
        this.remaining = remaining;
    }

    public Item getItem() {
        return item;
    }

    public int getRemaining() {
        return remaining;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
