package me.ug88.vanishX.holders;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker InventoryHolder for the vanish GUI.
 */
public class VanishGUIHolder implements InventoryHolder {

    /**
     * No inventory is stored; this always returns null, so GUIs are recognised by holder type.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
