// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface BlockState {
    Block getBlock();
    Material getType();
    World getWorld();
    Location getLocation();
}
