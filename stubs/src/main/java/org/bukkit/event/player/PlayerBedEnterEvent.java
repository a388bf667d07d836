// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {

    private final Block bed;
    private final BedEnterResult bedEnterResult;
    private boolean cancel;

    public PlayerBedEnterEvent(Player who, Block bed, BedEnterResult bedEnterResult) {
        super(who);
        this.bed = bed;
        this.bedEnterResult = bedEnterResult;
    }

    public Block getBed() {
        return bed;
    }

    public BedEnterResult getBedEnterResult() {
        return bedEnterResult;
    }

    @Override
    public boolean isCancelled() {
        // Starts false even when bedEnterResult is not OK, unlike Bukkit, which counts such
        // results as cancelled.
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public enum BedEnterResult {
        OK,
        NOT_POSSIBLE_HERE,
        NOT_POSSIBLE_NOW,
        TOO_FAR_AWAY,
        NOT_SAFE,
        OTHER_PROBLEM
    }
}
