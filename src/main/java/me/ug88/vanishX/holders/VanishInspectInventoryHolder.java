package me.ug88.vanishX.holders;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marker InventoryHolder for the read-only inventory inspection menu of one target player.
 */
public class VanishInspectInventoryHolder implements InventoryHolder {

    private final UUID target;

    public VanishInspectInventoryHolder(UUID target) {
        this.target = target;
    }

    /**
     * No inventory is stored; this always returns null, so menus are recognised by holder type.
     */
    @Override
    public Inventory getInventory() {
        return null;
    }
}
