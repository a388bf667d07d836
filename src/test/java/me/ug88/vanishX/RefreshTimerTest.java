/*
 * Shows that a periodic refresh, not the permission change itself, hides a vanished player from a
 * viewer who loses the right to see them. The 100 ticks are five seconds at 20 ticks per second.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class RefreshTimerTest extends PluginTest {

    @Test
    void everyFiveSecondsVanishedPlayersAreHiddenAgainFromWhoeverMayNoLongerSeeThem() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        StandinPlayer viewer = server.join("Viewer");
        viewer.setOp(true);
        type(staff, "/vanish");
        server.tick(10);
        viewer.setOp(false);
        // Dropping op alone changes nothing right away; the viewer still sees Staff until the next
        // refresh.
        assertTrue(viewer.canSee(staff));
        server.tick(100);
        assertFalse(viewer.canSee(staff));
    }
}
