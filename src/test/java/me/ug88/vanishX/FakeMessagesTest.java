/*
 * Tests the fakeleave and fakejoin subcommands and the fake-announce setting. Each sends the
 * server's usual leave or join line to other players while changing visibility, and repeating a
 * command reports that the state is already in place.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class FakeMessagesTest extends PluginTest {

    StandinPlayer staff;
    StandinPlayer other;

    @BeforeEach
    void staffAndAnother() {
        staff = server.join("Staff");
        staff.grant("vanish.use");
        other = server.join("Other");
    }

    @Test
    void fakeLeaveVanishesWithALeaveMessageAndFakeJoinShowsWithAJoinMessage() {
        type(staff, "/vanish fakeleave");
        assertEquals("Staff left the game", last(other.messages));
        assertEquals("[Vanish-X] Fake leave message sent.", last(staff.messages));
        assertFalse(other.canSee(staff));
        // A second fakeleave while vanished is refused instead of sending another leave line.
        type(staff, "/vanish fakeleave");
        assertEquals("[Vanish-X] That player is already vanished.", last(staff.messages));

        type(staff, "/vanish fakejoin");
        assertEquals("Staff joined the game", last(other.messages));
        assertEquals("[Vanish-X] Fake join message sent.", last(staff.messages));
        assertTrue(other.canSee(staff));
        type(staff, "/vanish fakejoin");
        assertEquals("[Vanish-X] That player is already visible.", last(staff.messages));
    }

    @Test
    void withFakeAnnounceOnVanishingIsBroadcastAsLeavingAndJoining() {
        // Toggling the setting for this player only; plain /vanish is then expected to broadcast
        // leave and join lines.
        plugin.getVanishCore().toggleSetting(staff.getUniqueId(), "fake-announce");
        type(staff, "/vanish");
        assertEquals("Staff left the game", last(other.messages));
        // The console copy keeps its colour code, which shows the broadcast reaches the console
        // too.
        assertTrue(server.getConsoleSender().messages.contains("§eStaff left the game"));
        type(staff, "/vanish");
        assertEquals("Staff joined the game", last(other.messages));
    }
}
