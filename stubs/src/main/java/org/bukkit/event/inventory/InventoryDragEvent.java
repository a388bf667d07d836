// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Items spread by dragging the cursor over slots. slots maps each raw slot to the item it will hold;
 * newCursor is what is left on the cursor, oldCursor what was on it before.
 */
public class InventoryDragEvent extends InventoryInteractEvent {

    private final DragType type;
    private final Map<Integer, ItemStack> addedItems;
    private final ItemStack oldCursor;
    private final ItemStack newCursor;

    public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right,
                              Map<Integer, ItemStack> slots) {
        super(what);
        this.type = right ? DragType.SINGLE : DragType.EVEN;
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.addedItems = slots;
    }

    public Map<Integer, ItemStack> getNewItems() {
        return addedItems;
    }

    public Set<Integer> getRawSlots() {
        return addedItems.keySet();
    }

    public ItemStack getCursor() {
        return newCursor;
    }

    public ItemStack getOldCursor() {
        return oldCursor;
    }

    public DragType getType() {
        return type;
    }
}
