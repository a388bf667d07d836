// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.inventory;

import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * A click in an open view. Raw slots number the whole view: the top inventory's slots first, then
 * the bottom inventory's; -999 is outside the window. key is the number key pressed (0 to 8), or -1.
 */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final ClickType click;
    private final InventoryAction action;
    private final SlotType slotType;
    private final int rawSlot;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
        this(view, type, slot, click, action, -1);
    }

    public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action,
                               int key) {
        super(view);
        this.slotType = type;
        this.rawSlot = slot;
        this.click = click;
        this.action = action;
        this.hotbarKey = key;
    }

    public SlotType getSlotType() {
        return slotType;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getHotbarButton() {
        return hotbarKey;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    /** The inventory holding the clicked raw slot, or null outside the window. */
    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    /** The item in the clicked slot, or null outside the window. */
    public ItemStack getCurrentItem() {
        if (slotType == SlotType.OUTSIDE || rawSlot < 0) return null;
        return getView().getItem(rawSlot);
    }

    /** The item on the cursor. */
    public ItemStack getCursor() {
        return getView().getPlayer().getItemOnCursor();
    }
}
