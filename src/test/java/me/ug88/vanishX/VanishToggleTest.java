/*
 * Checks the plain /vanish toggle. Vanishing hides a player from those without permission to see,
 * adds invisibility and blanks the tab-list name. Running it again reverses all three. The console
 * is refused with the configured player-only message.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class VanishToggleTest extends PluginTest {

    @Test
    void vanishHidesFromPlayersWithoutSeePermissionAndToggleShowsAgain() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        StandinPlayer viewer = server.join("Viewer");
        StandinPlayer op = server.join("Op");
        op.setOp(true);

        type(staff, "/vanish");
        // The viewer has no see permission, so the staff is hidden from them.
        assertFalse(viewer.canSee(staff));
        // The op can still see the vanished staff.
        assertTrue(op.canSee(staff));
        assertTrue(staff.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // While vanished, the tab-list name is the empty string.
        assertEquals("", staff.getPlayerListName());

        type(staff, "/vanish");
        assertTrue(viewer.canSee(staff));
        assertFalse(staff.hasPotionEffect(PotionEffectType.INVISIBILITY));
        // Toggling back restores the player's own name in the tab list.
        assertEquals("Staff", staff.getPlayerListName());
    }

    @Test
    void consoleGetsThePlayerOnlyMessage() {
        // The console sends the command without a leading slash.
        server.dispatchCommand(server.getConsoleSender(), "vanish");
        // The expected text is read from the config, so the test follows whatever that message is
        // set to.
        String expected = plugin.getConfigManager().getMessage("errors.player-only");
        assertTrue(server.getConsoleSender().messages.contains(expected));
    }
}
