// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
