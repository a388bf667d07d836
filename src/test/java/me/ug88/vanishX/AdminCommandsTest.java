/*
 * Drives the vanish command's admin subcommands from chat and the console and checks both the
 * replies and the side effects. The tests cover global vanish being refused while proxy sync is
 * off, reload picking up edited files and handing staff tools out again, and the info, help and
 * perms pages. They also check how the command hides itself from players who lack the vanish
 * permission.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class AdminCommandsTest extends PluginTest {

    @Test
    void globalIsRefusedWhileProxySyncIsOff() {
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        type(op, "/vanish global");
        // The refusal must also leave the operator visible, so the vanish state is checked as well
        // as the reply.
        assertEquals("[Vanish-X] Proxy sync is disabled.", last(op.messages));
        assertFalse(plugin.getVanishCore().isVanished(op));
    }

    @Test
    void reloadReadsTheFilesAgainAndHandsStaffToolsOutAgain() throws Exception {
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        type(staff, "/vanish staff");
        // These edits change the copied files on disk, not the loaded configuration, so only the
        // reload below can pick them up.
        Path folder = dir.resolve("plugins/VanishX");
        edit(folder.resolve("messages.yml"), "Configuration reloaded.", "Reloaded again.");
        edit(folder.resolve("staffmode.yml"), "&b&lRandom Teleport", "&b&lJump");
        // With the inventory cleared first, the renamed item in slot 6 can only come from the
        // reload handing the staff tools out again.
        staff.getInventory().clear();

        // Sent from the console so the reload reply lands in the console's message list.
        server.dispatchCommand(server.getConsoleSender(), "vanish reload");
        assertEquals("[Vanish-X] Reloaded again.", last(server.getConsoleSender().messages));
        // Slot 6 must now hold the item whose name was edited from "Random Teleport" to "Jump";
        // stripColor drops the "&b&l" formatting before the comparison.
        assertEquals("Jump", ChatColor.stripColor(staff.getInventory().getItem(6).getItemMeta().getDisplayName()));
    }

    private static void edit(Path file, String from, String to) throws Exception {
        // Replaces every occurrence; if the text is absent, the file is written back unchanged and
        // a later assertion fails instead.
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    @Test
    void infoHelpAndPermsPrintTheirPagesAndAnUnknownWordPrintsHelp() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        type(user, "/vanish info");
        assertTrue(stripped(user).contains(" » Version: " + plugin.getDescription().getVersion()));
        type(user, "/vanish help 2");
        assertTrue(stripped(user).contains("            VANISH-X | Commands (Page 2/3)"));
        type(user, "/vanish perms");
        assertTrue(stripped(user).contains(" Vanish-X Permission Directory"));
        type(user, "/vanish nosuchword");
        List<String> help = stripped(user);
        // An unknown word prints an error line followed by the first help page.
        assertTrue(help.contains("[Vanish-X] Unknown subcommand! See usage details below:"));
        assertTrue(help.contains("            VANISH-X | Commands (Page 1/3)"));
    }

    /** The player's messages so far, colour codes stripped; they are then forgotten. */
    private static List<String> stripped(StandinPlayer player) {
        List<String> lines = player.messages.stream().map(ChatColor::stripColor).toList();
        // Clearing means each call sees only the lines sent after the previous call.
        player.messages.clear();
        return lines;
    }

    @Test
    void withoutVanishPermissionTheCommandIsUnknownAndLeftOutOfTheCommandList() {
        StandinPlayer guest = server.join("Guest");
        // Drops the lines sent while joining, so the check below sees only the reply to /vx.
        guest.messages.clear();
        type(guest, "/vx list");
        // The reply is the server's generic unknown-command text, so the command looks absent
        // rather than refused.
        assertEquals(List.of("Unknown command. Type \"/help\" for help."), guest.messages);
        // Both the plain labels and the vanishx-namespaced forms must be missing.
        for (String label : List.of("vanish", "v", "vx", "vanishx:vanish", "vanishx:v", "vanishx:vx")) {
            assertFalse(guest.commandList.contains(label), label);
        }

        // After op is granted the command must appear, so the list follows the player's
        // permission.
        guest.setOp(true);
        assertTrue(guest.commandList.contains("vanish"));
    }
}
