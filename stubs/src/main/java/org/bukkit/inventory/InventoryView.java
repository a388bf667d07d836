// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/** What one player has open: a top inventory over their own. */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract Inventory getBottomInventory();
    public abstract HumanEntity getPlayer();
    public abstract InventoryType getType();
    public abstract String getTitle();

    /** The inventory a raw slot of this view falls in. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    /** A raw slot below the top is in the player's storage rows (9-35) and then the hotbar (0-8). */
    public int convertSlot(int rawSlot) {
        int below = rawSlot - getTopInventory().getSize();
        if (below < 0) return rawSlot;
        return below < 27 ? below + 9 : below - 27;
    }

    public ItemStack getItem(int slot) {
        Inventory inv = getInventory(slot);
        return inv == null ? null : inv.getItem(convertSlot(slot));
    }
}
