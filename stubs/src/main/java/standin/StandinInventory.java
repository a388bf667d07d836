// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A fixed row of slots with a holder, a type and a title. */
public class StandinInventory implements Inventory {
    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    final List<HumanEntity> viewers = new ArrayList<>();

    public StandinInventory(InventoryHolder holder, int size, InventoryType type, String title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.type = type;
        this.title = title;
    }

    public String getTitle() { return title; }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType().isAir() ? null : item; }
    @Override public ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    /** Puts each stack in the first empty slot; what finds none is handed back by its argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // Each stack goes whole into the first empty slot below storageSize(); Bukkit's
            // addItem first tops up similar partial stacks and splits by the maximum stack size,
            // and nothing here does either.
            int slot = Arrays.asList(items).indexOf(null);
            if (slot < 0 || slot >= storageSize()) left.put(i, add[i]);
            else items[slot] = add[i];
        }
        return left;
    }

    protected int storageSize() { return items.length; }

    @Override public boolean isEmpty() { return Arrays.stream(items).allMatch(i -> i == null); }
    @Override public void clear(int index) { items[index] = null; }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
    @Override public InventoryType getType() { return type; }
    @Override public InventoryHolder getHolder() { return holder; }
    /** A block container's place, or its holder's; null for a menu. */
    @Override
    public Location getLocation() {
        if (holder instanceof BlockState state) return state.getLocation();
        return holder instanceof Entity e ? e.getLocation() : null;
    }

    @Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }
}
