/*
 * Checks that every vanishx placeholder resolves through PlaceholderAPI, both for the player whose
 * state is read and for another player parsed from the console. The final check runs after the
 * player has vanished, become visible again and then entered staff mode.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import me.clip.placeholderapi.PlaceholderAPI;
import standin.StandinPlayer;

class PlaceholderTest extends PluginTest {
    @Test
    void everyVanishxPlaceholderIsFilled() {
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        StandinPlayer viewer = server.join("Viewer");
        // Before anything is toggled, the list placeholder yields "None" and the status yields
        // "Visible", so the two words come back joined by the space between them.
        assertEquals("None Visible", PlaceholderAPI.setPlaceholders(staff, "%vanishx_vanished_list% %vanishx_status%"));
        type(staff, "/vanish");
        assertEquals("Vanished", PlaceholderAPI.setPlaceholders(staff, "%vanishx_status%"));
        type(staff, "/vanish");
        type(staff, "/vanish staff");

        String text = "%vanishx_vanished% %vanishx_staffmode% %vanishx_vanished_count% %vanishx_visible_count% "
                + "%vanishx_staff_count% %vanishx_can_see_vanished% %vanishx_vanished_list% "
                + "%vanishx_has_permission_vanishx.see% %vanishx_status%";
        // Expected values in order: vanished, staff mode, one vanished, one visible (Viewer), one
        // in staff mode, may see vanished players (op), the list holds Staff, has the permission
        // (op), and a status of "Staff Mode". Staff mode here also counts as vanished.
        assertEquals("true true 1 1 1 true Staff Yes Staff Mode", PlaceholderAPI.setPlaceholders(staff, text));
        // Parsing for Viewer gives per-player answers of false or No, while the counts and the
        // list stay the same as for Staff.
        server.dispatchCommand(server.getConsoleSender(), "papi parse Viewer " + text);
        assertEquals("false false 1 1 1 false Staff No Visible", last(server.getConsoleSender().messages));
    }
}
