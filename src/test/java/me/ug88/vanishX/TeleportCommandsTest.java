/*
 * Checks the teleport subcommands for an op who has switched to advanced mode. tp and rtp vanish
 * the sender, with exactly one vanish message, before moving them. tp refuses the sender as
 * target, and rtp skips vanished players. Every staff tool gives the same refusal until advanced
 * mode is on.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class TeleportCommandsTest extends PluginTest {

    StandinPlayer staff;

    @BeforeEach
    void staffMember() {
        staff = server.join("Staff");
        staff.setOp(true);
    }

    @Test
    void tpVanishesTheSenderAndTakesThemToTheTarget() {
        // The target stands at x 10, z -3, so the staff's new x and z show the teleport happened.
        server.join("Target").move(10, 64, -3);
        type(staff, "/vanish mode advanced");
        type(staff, "/vanish tp Target");
        assertEquals("[Vanish-X] Teleported to Target.", last(staff.messages));
        assertTrue(plugin.getVanishCore().isVanished(staff));
        // Being vanished by tp must still produce exactly one vanish notice.
        assertEquals(1, toldVanished());
        assertEquals(10, staff.getLocation().getX());
        assertEquals(-3, staff.getLocation().getZ());
        type(staff, "/vanish tp Staff");
        assertEquals("[Vanish-X] You cannot target yourself.", last(staff.messages));
    }

    @Test
    void rtpGoesOnlyToAVisiblePlayer() {
        StandinPlayer hidden = server.join("Hidden");
        hidden.setOp(true);
        hidden.move(-8, 64, 0);
        type(hidden, "/vanish");
        type(staff, "/vanish mode advanced");
        type(staff, "/vanish rtp");
        assertEquals("[Vanish-X] No players to teleport to.", last(staff.messages));
        // The vanish notice was already sent once although no target was found. The count stays at
        // 1 because the staff was not vanished a second time.
        assertEquals(1, toldVanished());

        server.join("Visible").move(7, 64, 7);
        type(staff, "/vanish rtp");
        assertEquals("[Vanish-X] Randomly teleported to Visible.", last(staff.messages));
        assertEquals(7, staff.getLocation().getX());
    }

    /** How often the staff was told "You are now vanished.": once, however the vanish came about. */
    long toldVanished() {
        // The expected text comes from the config, so the count follows whatever that message is
        // set to.
        return staff.messages.stream().filter(plugin.getConfigManager().getMessage("commands.vanish.enabled")::equals).count();
    }

    @Test
    void staffToolsNeedAdvancedMode() {
        server.join("Target");
        // The mode was never set to advanced here, so each subcommand must be refused.
        for (String sub : new String[] {"tp Target", "follow Target", "inspect Target", "ec Target", "rtp"}) {
            type(staff, "/vanish " + sub);
            // Passing sub as the assertion message names the subcommand that failed.
            assertEquals("[Vanish-X] This requires Advanced Mode.", last(staff.messages), sub);
        }
    }
}
