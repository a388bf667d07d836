/*
 * Checks that vanish chat only diverts a player's messages while that player is vanished. Diverted
 * lines go to vanished players and ops, but not to ordinary players. A handler added to the plugin
 * logger captures the log line that records each message.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class VanishChatTest extends PluginTest {

    @Test
    void vanishChatGoesOnlyToVanishedPlayersAndAdminsAndToTheConsoleLog() {
        List<String> log = new ArrayList<>();
        // Collects every record the plugin logger publishes so the vanish chat log line can be
        // asserted.
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        StandinPlayer ghost = server.join("Ghost");
        ghost.grant("vanish.use");
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        StandinPlayer viewer = server.join("Viewer");

        // Vanish chat is switched on while the staff is still visible.
        type(staff, "/vanish chat");
        assertTrue(plugin.getVanishCore().isVanishChatEnabled(staff.getUniqueId()));
        type(staff, "still visible");
        // Until the staff vanishes, chat still goes out publicly in the normal format.
        assertEquals("<Staff> still visible", last(viewer.messages));

        type(staff, "/vanish");
        type(ghost, "/vanish");
        // Both players are vanished now, so this message goes through vanish chat.
        type(staff, "hello");
        String line = "[Vanish Chat] Staff: hello";
        assertEquals(line, last(staff.messages));
        assertEquals(line, last(ghost.messages));
        // The op receives the line without being vanished.
        assertEquals(line, last(op.messages));
        assertFalse(viewer.messages.stream().anyMatch(m -> m.contains("hello")));
        // The log line is formatted differently from the chat line, with no space in the tag.
        assertTrue(log.contains("[VanishChat] Staff: hello"));
    }
}
