// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/** A block event that drops experience. */
public class BlockExpEvent extends BlockEvent {

    private final int exp;

    public BlockExpEvent(Block block, int exp) {
        super(block);
        this.exp = exp;
    }

    public int getExpToDrop() {
        return exp;
    }
}
