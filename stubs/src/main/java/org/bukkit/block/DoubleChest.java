// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.block;

import org.bukkit.inventory.DoubleChestInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
    private final DoubleChestInventory inventory;

    public DoubleChest(DoubleChestInventory chest) { this.inventory = chest; }

    @Override
    public Inventory getInventory() { return inventory; }

    public InventoryHolder getLeftSide() { return inventory.getLeftSide().getHolder(); }

    public InventoryHolder getRightSide() { return inventory.getRightSide().getHolder(); }
}
