// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    String getAsString();
}
