// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An open inventory over the player's own. */
public class StandinView extends InventoryView {
    private final Inventory top;
    private final HumanEntity player;

    public StandinView(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
    @Override public InventoryType getType() { return top.getType(); }

    @Override
    public String getTitle() {
        return top instanceof StandinInventory s && s.getTitle() != null ? s.getTitle() : top.getType().getDefaultTitle();
    }
}
