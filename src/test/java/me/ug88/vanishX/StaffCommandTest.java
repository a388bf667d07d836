/*
 * Checks that staff duty needs its own permission. Going on duty vanishes the player, sets
 * advanced mode and creative, and replaces hotbar, armor and off-hand with tools. Leaving duty
 * must put back the inventory, game mode and the health the player had when it began.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class StaffCommandTest extends PluginTest {

    @Test
    void staffDutyHandsOutToolsAndEndingItBringsBackInventoryGameModeAndHealth() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        staff.grant("vanish.staff");
        // Slot 8, the helmet, the off-hand shield and health 12 are each set so that their return
        // can be checked after duty.
        staff.getInventory().setItem(8, new ItemStack(Material.APPLE));
        staff.getInventory().setArmorContents(new ItemStack[] {null, null, null, new ItemStack(Material.DIAMOND_HELMET)});
        staff.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        staff.setHealth(12);

        type(staff, "/vanish staff");
        assertTrue(plugin.getVanishCore().isStaffMode(staff));
        assertTrue(plugin.getVanishCore().isVanished(staff));
        assertTrue(plugin.getVanishCore().getSettings(staff.getUniqueId()).advancedMode);
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
        assertEquals(Material.PACKED_ICE, staff.getInventory().getItem(0).getType());
        assertEquals(Material.BARRIER, staff.getInventory().getItem(8).getType());
        assertTrue(plugin.getStaffTools().isStaffTool(staff.getInventory().getItem(8)));
        // The tools take slots 0 and 8 and the off hand is emptied.
        assertEquals(Material.AIR, staff.getInventory().getItemInOffHand().getType());
        // Health changes during duty must not survive it; the value before duty comes back.
        staff.setHealth(20);

        type(staff, "/vanish staff");
        assertFalse(plugin.getVanishCore().isStaffMode(staff));
        assertFalse(plugin.getVanishCore().isVanished(staff));
        assertEquals(GameMode.SURVIVAL, staff.getGameMode());
        assertEquals(Material.APPLE, staff.getInventory().getItem(8).getType());
        assertEquals(Material.DIAMOND_HELMET, staff.getInventory().getArmorContents()[3].getType());
        assertEquals(Material.SHIELD, staff.getInventory().getItemInOffHand().getType());
        // Ending duty also ends vanish, and every item and value set up before duty is back.
        assertEquals(12, staff.getHealth());
    }

    @Test
    void staffDutyNeedsTheStaffPermission() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        type(user, "/vanish staff");
        assertEquals(plugin.getConfigManager().getMessage("errors.no-permission"), user.messages.get(user.messages.size() - 1));
        assertFalse(plugin.getVanishCore().isStaffMode(user));
    }
}
