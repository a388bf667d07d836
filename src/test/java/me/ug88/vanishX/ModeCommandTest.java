package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/**
 * Tests the mode subcommand, which switches a player between normal and advanced vanish.
 * staffWithItems gives a player vanish.use, an apple in slot 0 and bread in slot 8. Later checks
 * use these to tell whether the inventory was swapped out and given back.
 */
class ModeCommandTest extends PluginTest {

    StandinPlayer staffWithItems() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        staff.getInventory().setItem(0, new ItemStack(Material.APPLE));
        staff.getInventory().setItem(8, new ItemStack(Material.BREAD));
        return staff;
    }

    @Test
    void advancedModeVanishesInCreativeWithTheVanishToolAndGivesTheInventoryBack() {
        StandinPlayer staff = staffWithItems();
        // With no word, mode switches a player starting in normal to advanced, as the
        // mode-shift-advanced message shows.
        type(staff, "/vanish mode");
        assertTrue(staff.messages.contains(plugin.getConfigManager().getMessage("vanish.mode-shift-advanced")));
        // auto-staff-mode is toggled from its default first; vanishing then gives creative, an
        // empty slot 0 and the vanish tool in slot 8.
        plugin.getVanishCore().toggleSetting(staff.getUniqueId(), "auto-staff-mode");

        type(staff, "/vanish");
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
        assertNull(staff.getInventory().getItem(0));
        ItemStack tool = staff.getInventory().getItem(8);
        assertEquals(Material.GRAY_DYE, tool.getType());
        // isVanishTool recognises the handed-out item, not just its material.
        assertTrue(plugin.getVanishCore().isVanishTool(tool));

        // Unvanishing restores survival and puts the apple and bread back in their slots.
        type(staff, "/vanish");
        assertEquals(GameMode.SURVIVAL, staff.getGameMode());
        assertEquals(Material.APPLE, staff.getInventory().getItem(0).getType());
        assertEquals(Material.BREAD, staff.getInventory().getItem(8).getType());
    }

    @Test
    void normalModeWhileVanishedStaysInvisibleWithInventoryBackAndFlight() {
        StandinPlayer staff = staffWithItems();
        type(staff, "/vanish mode advanced");
        type(staff, "/vanish");
        // In advanced mode, vanishing also enters staff mode.
        assertTrue(plugin.getVanishCore().isStaffMode(staff));

        // Switching to normal while vanished keeps vanish but leaves staff mode. The player gets
        // the inventory back, returns to survival and may still fly.
        type(staff, "/vanish mode normal");
        assertTrue(plugin.getVanishCore().isVanished(staff));
        assertFalse(plugin.getVanishCore().isStaffMode(staff));
        assertTrue(staff.hasPotionEffect(PotionEffectType.INVISIBILITY));
        assertFalse(staff.isCollidable());
        assertEquals(GameMode.SURVIVAL, staff.getGameMode());
        assertTrue(staff.getAllowFlight());
        assertEquals(Material.APPLE, staff.getInventory().getItem(0).getType());
    }

    @Test
    void unknownModeWordPrintsUsageAndConsoleIsRefused() {
        StandinPlayer staff = staffWithItems();
        type(staff, "/vanish mode turbo");
        assertTrue(staff.messages.contains(
                plugin.getConfigManager().getMessage("errors.invalid-usage", "%suggestion%", "/vanish mode <advanced|normal>")));
        // The unknown word must leave advancedMode unset.
        assertFalse(plugin.getVanishCore().getSettings(staff.getUniqueId()).advancedMode);

        // The console is refused as not a player.
        server.dispatchCommand(server.getConsoleSender(), "vanish mode advanced");
        assertTrue(server.getConsoleSender().messages.contains(plugin.getConfigManager().getMessage("errors.player-only")));
    }
}
