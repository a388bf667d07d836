// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.Arrays;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots to helmet, 40 off hand. */
public class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private int heldSlot;

    public StandinPlayerInventory(HumanEntity owner) {
        super(owner, 41, InventoryType.PLAYER, "Inventory");
    }

    @Override protected int storageSize() { return 36; }
    @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }

    @Override
    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) setItem(36 + i, armor != null && i < armor.length ? armor[i] : null);
    }

    @Override public ItemStack getItemInMainHand() { return orAir(items[heldSlot]); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(items[40]); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
    @Override public int getHeldItemSlot() { return heldSlot; }
    /**
     * Any slot is stored here, unlike Bukkit, which throws IllegalArgumentException for a slot
     * outside 0 to 8.
     */
    @Override public void setHeldItemSlot(int slot) { heldSlot = slot; }
    @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
