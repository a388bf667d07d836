// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.inventory;

import org.bukkit.block.DoubleChest;

public interface DoubleChestInventory extends Inventory {
    Inventory getLeftSide();
    Inventory getRightSide();
    @Override
    DoubleChest getHolder();
}
