/*
 * Covers the vanish subcommands that act on another player: check, list, add, remove and the plain
 * toggle by name. It also covers how they refuse bad input. Message assertions either strip
 * colours and match fixed text or compare with the configured message built through the same
 * config lookup the plugin uses, so edits to message text in config do not break the latter kind.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class PlayerCommandsTest extends PluginTest {

    /**
     * Formats a configured message with placeholder name and value pairs, such as "%player%" and
     * "Target", in the same way the plugin fills it.
     */
    String msg(String key, Object... placeholders) {
        return plugin.getConfigManager().getMessage(key, placeholders);
    }

    /**
     * Colour codes are stripped so assertions can match the visible text. The expected lines keep
     * the leading space that the plugin's output carries.
     */
    static List<String> plain(List<String> messages) {
        return messages.stream().map(ChatColor::stripColor).toList();
    }

    @Test
    void checkReportsTheTargetsState() {
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        StandinPlayer target = server.join("Target");
        target.grant("vanish.use");
        type(target, "/vanish");

        type(op, "/vanish check Target");
        List<String> out = plain(op.messages);
        // Target vanished itself with vanish.use alone, so the report shows vanished but neither
        // staff mode nor global.
        assertTrue(out.contains(" Vanish Check: Target"));
        assertTrue(out.contains(" Vanished: ✔ Yes"));
        assertTrue(out.contains(" Staff Mode: ✘ No"));
        assertTrue(out.contains(" Global: ✘ No"));
    }

    @Test
    void listNamesVanishedPlayersAndOfflineOnesByTheirUuid() {
        server.dispatchCommand(server.getConsoleSender(), "vanish list");
        // Run from the console before anyone joins, so the list is empty.
        assertTrue(plain(server.getConsoleSender().messages).contains(" No players are currently vanished."));

        StandinPlayer a = server.join("Ann");
        a.setOp(true);
        StandinPlayer b = server.join("Ben");
        b.setOp(true);
        type(a, "/vanish");
        type(b, "/vanish");
        // Ben leaves while still vanished, so the list must also report a player who is offline.
        server.quit(b);
        type(a, "/vanish list");
        List<String> out = plain(a.messages);
        assertTrue(out.contains(" Vanished Players (2)"));
        String names = out.get(out.size() - 1);
        // An offline entry is shown by the first eight characters of its UUID instead of a name.
        // Ann is still online and shows by name.
        assertTrue(names.contains("Ann") && names.contains(b.getUniqueId().toString().substring(0, 8)), names);
    }

    @Test
    void addAndRemoveForceTheStateAndRefuseRepeats() {
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        StandinPlayer target = server.join("Target");

        type(op, "/vanish add Target");
        assertTrue(plugin.getVanishCore().isVanished(target));
        assertEquals(msg("commands.add.success", "%player%", "Target"), op.messages.get(op.messages.size() - 1));
        // A second add on a player who is already vanished is refused with its own error and does
        // not toggle the state back.
        type(op, "/vanish add Target");
        assertEquals(msg("errors.already-vanished"), op.messages.get(op.messages.size() - 1));

        type(op, "/vanish remove Target");
        assertFalse(plugin.getVanishCore().isVanished(target));
        assertEquals(msg("commands.remove.success", "%player%", "Target"), op.messages.get(op.messages.size() - 1));
        type(op, "/vanish remove Target");
        assertEquals(msg("errors.already-visible"), op.messages.get(op.messages.size() - 1));
    }

    @Test
    void vanishPlayerTogglesTheTargetAndTellsBoth() {
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        StandinPlayer target = server.join("Target");
        StandinPlayer viewer = server.join("Viewer");

        type(op, "/vanish Target");
        assertFalse(viewer.canSee(target));
        assertTrue(op.messages.contains(msg("commands.vanish.enabled-other", "%player%", "Target")));
        assertTrue(target.messages.contains(msg("commands.vanish.target-enabled", "%player%", "Op")));

        // The console toggles the same player back to visible, and the target is told the actor
        // was "CONSOLE".
        server.dispatchCommand(server.getConsoleSender(), "vanish Target");
        assertTrue(viewer.canSee(target));
        assertTrue(server.getConsoleSender().messages.contains(msg("commands.vanish.disabled-other", "%player%", "Target")));
        assertTrue(target.messages.contains(msg("commands.vanish.target-disabled", "%player%", "CONSOLE")));
    }

    @Test
    void othersCommandsRefuseWithoutPermissionUnknownPlayersAndMissingNames() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        StandinPlayer target = server.join("Target");
        // Each subcommand aimed at others, and list, must fail the same way for a player who only
        // holds vanish.use.
        for (String line : new String[] {"/vanish add Target", "/vanish remove Target", "/vanish Target",
                "/vanish check Target", "/vanish list"}) {
            type(user, line);
            assertEquals(msg("errors.no-permission"), user.messages.get(user.messages.size() - 1), line);
        }
        // None of the refused commands may have changed the target's state.
        assertFalse(plugin.getVanishCore().isVanished(target));

        StandinPlayer op = server.join("Op");
        op.setOp(true);
        // For each subcommand that takes a player, an unknown name gets player-not-found and a
        // missing name gets the usage line for that subcommand.
        for (String sub : new String[] {"add", "remove", "check"}) {
            type(op, "/vanish " + sub + " Nobody");
            assertEquals(msg("errors.player-not-found"), op.messages.get(op.messages.size() - 1), sub);
            type(op, "/vanish " + sub);
            assertEquals(msg("errors.invalid-usage", "%suggestion%", "/vanish " + sub + " <player>"),
                    op.messages.get(op.messages.size() - 1), sub);
        }
    }
}
