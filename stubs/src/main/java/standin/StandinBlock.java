// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

/** A block of a material; a container block keeps its inventory. */
public class StandinBlock implements Block {
    private final StandinWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private StandinInventory inventory;

    StandinBlock(StandinWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Always 0, where Bukkit returns the block's legacy data value.
     */
    @Override public byte getData() { return 0; }
    @Override public Material getType() { return type; }
    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }

    @Override
    public void setType(Material type) {
        this.type = type;
        inventory = null;
    }

    @Override
    public BlockData getBlockData() {
        Material material = type;
        return new BlockData() {
            @Override public Material getMaterial() { return material; }
            // Gives only the material's key, without the bracketed block state properties that
            // Bukkit adds for blocks such as chests.
            @Override public String getAsString() { return "minecraft:" + material.name().toLowerCase(); }
        };
    }

    /** A container's state for chests, barrels, shulker boxes and the like; a plain state otherwise. */
    @Override
    public BlockState getState() {
        InventoryType invType = switch (type) {
            case CHEST, TRAPPED_CHEST -> InventoryType.CHEST;
            case BARREL -> InventoryType.BARREL;
            case SHULKER_BOX -> InventoryType.SHULKER_BOX;
            case HOPPER -> InventoryType.HOPPER;
            case DISPENSER -> InventoryType.DISPENSER;
            case DROPPER -> InventoryType.DROPPER;
            case FURNACE -> InventoryType.FURNACE;
            case BREWING_STAND -> InventoryType.BREWING;
            default -> null;
        };
        if (invType == null) return new State();
        ContainerState state = invType == InventoryType.CHEST ? new ChestState() : new ContainerState();
        if (inventory == null) inventory = new StandinInventory(state, invType.getDefaultSize(), invType, null);
        return state;
    }

    /** The state of any block. */
    private class State implements BlockState {
        @Override public Block getBlock() { return StandinBlock.this; }
        /**
         * Reads the block's current type, whereas a Bukkit BlockState keeps the type it had when
         * it was captured.
         */
        @Override public Material getType() { return type; }
        @Override public World getWorld() { return world; }
        @Override public Location getLocation() { return StandinBlock.this.getLocation(); }
    }

    private class ContainerState extends State implements Container {
        @Override public Inventory getInventory() { return inventory; }
    }

    private class ChestState extends ContainerState implements Chest {
        @Override public Inventory getBlockInventory() { return inventory; }
    }
}
