/*
 * Checks tab completion for the vanish command. The subcommands offered for the first word depend
 * on the sender's permissions. The second word is completed according to the subcommand before it.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class TabCompleteTest extends PluginTest {

    @Test
    void subcommandsAreOfferedByPermission() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        // With only vanish.use, freeze and follow are left out even though they start with f.
        // assertEquals on a List also checks the order.
        assertEquals(List.of("fakejoin", "fakeleave"), server.tabComplete(user, "vanish f"));
        // The alias v completes the same way as vanish.
        assertEquals(List.of("remove"), server.tabComplete(user, "v re"));
        user.grant("vanishx.command.staff");
        user.grant("vanishx.command.reload");
        // The two extra grants add freeze and follow after the fake ones, and reload after remove.
        assertEquals(List.of("fakejoin", "fakeleave", "freeze", "follow"), server.tabComplete(user, "vanish f"));
        assertEquals(List.of("remove", "reload"), server.tabComplete(user, "v re"));
    }

    @Test
    void theSecondWordFollowsTheSubcommand() {
        StandinPlayer op = server.join("Op");
        op.setOp(true);
        StandinPlayer tom = server.join("Tom");
        server.join("Tim");
        plugin.getVanishCore().setVanished(tom, true);
        assertEquals(List.of("Tom", "Tim"), server.tabComplete(op, "vanish tp T"));
        // Only the vanished Tom is offered for remove, and the lowercase t still matches him, so
        // the prefix match ignores case.
        assertEquals(List.of("Tom"), server.tabComplete(op, "vanish remove t"));
        // The trailing space makes the word being completed empty, so every help page number is
        // offered.
        assertEquals(List.of("1", "2", "3"), server.tabComplete(op, "vanish help "));
        assertEquals(List.of("advanced"), server.tabComplete(op, "vanish mode a"));
        // A third word after the target gets no suggestions.
        assertEquals(List.of(), server.tabComplete(op, "vanish tp Tom x"));
    }
}
