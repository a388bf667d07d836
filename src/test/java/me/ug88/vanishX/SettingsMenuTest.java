/*
 * Drives the settings menu through clicks. It checks the menu's size, holder and title, that an
 * item toggles its setting and updates its lore after a tick, that the barrier closes the menu,
 * and that the head switches mode only with a permission. It also checks that items reserved for
 * advanced mode are locked in normal mode.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import me.ug88.vanishX.holders.VanishGUIHolder;
import standin.StandinPlayer;

class SettingsMenuTest extends PluginTest {

    /**
     * The menu is whatever top inventory the player has open.
     */
    static Inventory menu(StandinPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * The lore lines are joined with newlines and stripped of colour, so contains can match a
     * line's text.
     */
    static String lore(StandinPlayer player, int slot) {
        return ChatColor.stripColor(String.join("\n", menu(player).getItem(slot).getItemMeta().getLore()));
    }

    StandinPlayer user() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        return user;
    }

    @Test
    void settingMenuTogglesWhatAnItemSaysAndTheBarrierCloses() {
        StandinPlayer user = user();
        type(user, "/vanish setting");
        assertEquals(54, menu(user).getSize());
        assertTrue(menu(user).getHolder() instanceof VanishGUIHolder);
        assertEquals("VANISH-X ✦ Premium Settings", ChatColor.stripColor(user.getOpenInventory().getTitle()));
        // Slot 19 is the night vision item, off by default.
        assertTrue(lore(user, 19).contains("Status: Disabled"));

        // The click is cancelled so the item stays in the menu. The setting flips at once, but the
        // lore is only redrawn after a tick.
        assertTrue(user.click(19, false).isCancelled());
        assertTrue(plugin.getVanishCore().getSettings(user.getUniqueId()).nightVision);
        server.tick(1);
        assertTrue(lore(user, 19).contains("Status: Enabled"));
        assertEquals(Material.AIR, user.getItemOnCursor().getType());
        assertTrue(user.sounds.contains("UI_BUTTON_CLICK"));

        // Slot 49 holds the barrier, and clicking it closes the menu.
        user.click(49, false);
        assertFalse(menu(user).getHolder() instanceof VanishGUIHolder);
    }

    @Test
    void headSwitchesModeOnlyWithThePermissionAndRightClickOnDutyStartsIt() {
        StandinPlayer user = user();
        type(user, "/vanish gui");
        // Slot 4 is the head. Without vanishx.mode.switch a click only sends no-permission.
        user.click(4, false);
        assertEquals(plugin.getConfigManager().getMessage("errors.no-permission"), user.messages.get(user.messages.size() - 1));
        assertFalse(plugin.getVanishCore().getSettings(user.getUniqueId()).advancedMode);

        user.grant("vanishx.mode.switch");
        user.click(4, false);
        assertTrue(plugin.getVanishCore().getSettings(user.getUniqueId()).advancedMode);
        server.tick(1);
        // In advanced mode, slot 21 turns into the duty item.
        assertEquals(Material.NETHER_STAR, menu(user).getItem(21).getType());

        // A right click on it starts staff mode and closes the menu.
        user.click(21, true);
        assertTrue(plugin.getVanishCore().isStaffMode(user));
        assertFalse(menu(user).getHolder() instanceof VanishGUIHolder);
    }

    @Test
    void advancedOnlyItemsAreLockedInNormalMode() {
        StandinPlayer user = user();
        type(user, "/vanish setting");
        // In normal mode slot 28 is a locked pane. Clicking it is cancelled and teleportBack stays
        // at its default of true.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu(user).getItem(28).getType());
        assertTrue(user.click(28, false).isCancelled());
        assertTrue(plugin.getVanishCore().getSettings(user.getUniqueId()).teleportBack);
        // The barrier's lore shows no warning mark.
        assertFalse(lore(user, 49).contains("[!]"));

        type(user, "/vanish mode advanced");
        type(user, "/vanish setting");
        // After switching to advanced mode, slot 28 becomes the compass and is unlocked.
        assertEquals(Material.COMPASS, menu(user).getItem(28).getType());
        assertFalse(lore(user, 28).contains("[!]"));
    }
}
