/*
 * Drives the staff-mode hotbar tools. Each test starts with an op on duty through /vanish staff.
 * useWith selects a hotbar slot, uses the held item on a player or in the air, and then runs one
 * tick. Slots 0 to 3 act on the clicked player, and slots 4 to 7 follow, stop following, teleport
 * and open settings. Slot 8 ends duty, or makes the holder visible when only vanished. The last
 * test checks that the tools cannot be dropped, clicked, number-key swapped or dragged out of the
 * hotbar.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import me.ug88.vanishX.holders.VanishGUIHolder;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class ToolsTest extends PluginTest {
    StandinPlayer staff;
    StandinPlayer target;

    @BeforeEach
    void onDuty() {
        staff = server.join("Staff");
        staff.setOp(true);
        target = server.join("Target");
        // Turns staff mode on for each test, which fills the hotbar slots used below.
        type(staff, "/vanish staff");
    }

    /**
     * A null player means the item is used in the air rather than on a player.
     */
    void useWith(int slot, StandinPlayer on) {
        staff.getInventory().setHeldItemSlot(slot);
        if (on == null) staff.use();
        else staff.use(on);
        // One tick lets any task the tool scheduled run before the assertions look at the result.
        server.tick(1);
    }

    @Test
    void staffToolsActOnTheClickedPlayerAndExitEndsDuty() {
        useWith(0, target);
        assertTrue(plugin.getStaffModeFeature().isFrozen(target));
        useWith(1, target);
        // Titles keep their section-sign colour codes, so the expected strings include them.
        assertEquals("§cTarget's Inventory", staff.getOpenInventory().getTitle());
        useWith(2, target);
        assertEquals("§5Target's Ender Chest", staff.getOpenInventory().getTitle());
        staff.closeInventory();
        int before = staff.messages.size();
        // Slot 3 is checked only by the staff receiving at least one new message.
        useWith(3, target);
        assertTrue(staff.messages.size() > before);

        // Slot 8 used in the air ends staff mode and also unvanishes the staff.
        useWith(8, null);
        assertFalse(plugin.getVanishCore().isStaffMode(staff));
        assertFalse(plugin.getVanishCore().isVanished(staff));
    }

    @Test
    void airToolsTeleportOpenSettingsAndStopFollowing() {
        // Moving the target 100 blocks along x makes a teleport to it visible in the staff's
        // location.
        target.teleport(target.getLocation().add(100, 0, 0));
        useWith(6, null);
        // The teleport tool in slot 6 puts the staff exactly on the only other player.
        assertEquals(target.getLocation(), staff.getLocation());
        useWith(7, null);
        assertTrue(staff.getOpenInventory().getTopInventory().getHolder() instanceof VanishGUIHolder);
        staff.closeInventory();

        useWith(4, target);
        assertTrue(plugin.getStaffModeFeature().isFollowing(staff));
        useWith(5, null);
        assertFalse(plugin.getStaffModeFeature().isFollowing(staff));
    }

    @Test
    void vanishToolMakesVisibleAgain() {
        // A second /vanish staff after onDuty toggles staff mode off again.
        type(staff, "/vanish staff");
        // With autoStaffMode off, the /vanish below should give only the vanish tool, and the test
        // expects it as a gray dye in slot 8.
        plugin.getVanishCore().getSettings(staff.getUniqueId()).autoStaffMode = false;
        type(staff, "/vanish");
        assertEquals(Material.GRAY_DYE, staff.getInventory().getItem(8).getType());
        useWith(8, null);
        assertFalse(plugin.getVanishCore().isVanished(staff));
    }

    @Test
    void toolsCannotBeDroppedMovedOrDragged() {
        ItemStack freeze = staff.getInventory().getItem(0);
        staff.getInventory().setHeldItemSlot(0);
        assertTrue(staff.drop().isCancelled());
        assertEquals(freeze, staff.getInventory().getItemInMainHand());

        InventoryView view = staff.getOpenInventory();
        // Raw slot numbers list the top inventory first, then the 27 main inventory slots, then
        // the hotbar. With a 5-slot top, hotbar slot 0 is raw slot 5 + 27 = 32.
        int hotbar0 = view.getTopInventory().getSize() + 27;
        assertTrue(staff.click(hotbar0, false).isCancelled());
        assertEquals(freeze, staff.getInventory().getItem(0));
        // The raw slot here is the first main-inventory slot, and hotbar key 0 would swap the
        // freeze tool into it.
        InventoryClickEvent key = new InventoryClickEvent(view, SlotType.CONTAINER, hotbar0 - 27, ClickType.NUMBER_KEY,
                InventoryAction.HOTBAR_SWAP, 0);
        server.getPluginManager().callEvent(key);
        assertTrue(key.isCancelled());
        // A drag that puts the freeze item on that slot, with the freeze item as the cursor, must
        // be cancelled too.
        InventoryDragEvent drag = new InventoryDragEvent(view, null, freeze, false, Map.of(hotbar0 - 27, freeze));
        server.getPluginManager().callEvent(drag);
        assertTrue(drag.isCancelled());
    }
}
