// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN, SELF
}
