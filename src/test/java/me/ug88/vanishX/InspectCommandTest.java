package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/**
 * Tests the inventory and ender chest views that an operator in advanced mode opens to inspect a
 * target. Each view must show copies of the target's items under a coloured title. Clicks and
 * drags in it are cancelled, so neither the view nor the target's own items change.
 */
class InspectCommandTest extends PluginTest {

    StandinPlayer staff;
    StandinPlayer target;

    @BeforeEach
    void advancedStaffAndTarget() {
        staff = server.join("Staff");
        staff.setOp(true);
        target = server.join("Target");
        type(staff, "/vanish mode advanced");
    }

    @Test
    void inspectShowsACopyOfTheInventoryThatClicksAndDragsCannotChange() {
        target.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        // In a Bukkit player inventory, slot 39 is the helmet slot; the 45-slot view is expected
        // to show it at the same index.
        target.getInventory().setItem(39, new ItemStack(Material.DIAMOND_HELMET));
        type(staff, "/vanish inv Target");
        InventoryView view = staff.getOpenInventory();
        assertEquals("§cTarget's Inventory", view.getTitle());
        assertEquals(45, view.getTopInventory().getSize());
        assertEquals(Material.DIAMOND_HELMET, view.getItem(39).getType());
        // Slot 44, the last of the 45, holds paper rather than a copy of a target item.
        assertEquals(Material.PAPER, view.getItem(44).getType());

        assertTrue(staff.click(0, false).isCancelled());
        assertEquals(Material.DIAMOND_SWORD, view.getItem(0).getType());
        // The cancelled click leaves nothing on the cursor.
        assertTrue(staff.getItemOnCursor().getType().isAir());
        // Puts two stone on the cursor so the drag has something to place into slot 1.
        staff.setItemOnCursor(new ItemStack(Material.STONE, 2));
        assertTrue(staff.drag(1).isCancelled());
        assertNull(view.getItem(1));
        // The target's own inventory is untouched.
        assertEquals(Material.DIAMOND_SWORD, target.getInventory().getItem(0).getType());
    }

    @Test
    void enderChestShowsACopyThatClicksCannotTakeFrom() {
        target.getEnderChest().setItem(4, new ItemStack(Material.DIAMOND_HELMET));
        type(staff, "/vanish enderchest Target");
        InventoryView view = staff.getOpenInventory();
        assertEquals("§5Target's Ender Chest", view.getTitle());
        assertEquals(27, view.getTopInventory().getSize());
        // Clicking the helmet slot must be cancelled and leave the helmet in both the view and the
        // target's ender chest.
        assertTrue(staff.click(4, true).isCancelled());
        assertEquals(Material.DIAMOND_HELMET, view.getItem(4).getType());
        assertEquals(Material.DIAMOND_HELMET, target.getEnderChest().getItem(4).getType());
    }

}
