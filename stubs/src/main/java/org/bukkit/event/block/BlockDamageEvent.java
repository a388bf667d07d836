// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

/** A player starting to break a block; the block takes no damage if cancelled. */
public class BlockDamageEvent extends BlockEvent implements Cancellable {

    private final Player player;
    private final BlockFace blockFace;
    private final ItemStack itemInHand;
    private final boolean instaBreak;
    private boolean cancel;

    public BlockDamageEvent(Player player, Block block, BlockFace blockFace, ItemStack itemInHand, boolean instaBreak) {
        super(block);
        this.player = player;
        this.blockFace = blockFace;
        this.itemInHand = itemInHand;
        this.instaBreak = instaBreak;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public boolean getInstaBreak() {
        return instaBreak;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
