/*
 * Tests freezing and unfreezing. A frozen player cannot move horizontally and their chat is
 * blocked and reaches no one. Whether they are told depends on silent-freeze, and /vanish unfreeze
 * with no name releases the player this staff member froze last. Bad senders and bad targets each
 * get their own error.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class FreezeCommandTest extends PluginTest {

    @Test
    void frozenPlayerCannotWalkOrChatUntilUnfrozen() {
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        StandinPlayer target = server.join("Target");
        // Counted before the freeze, so an equal count afterwards proves no line reached the
        // target.
        int heard = target.messages.size();

        type(staff, "/vanish freeze Target");
        assertEquals("[Vanish-X] Froze Target.", last(staff.messages));
        // silent-freeze is on by default: the target is not told
        assertEquals(heard, target.messages.size());
        target.move(5, 64, 0);
        // The horizontal move is undone and x stays 0.
        assertEquals(0, target.getLocation().getX());
        target.move(0, 66, 0);
        // A vertical move to y 66 is kept, so only horizontal movement is blocked.
        assertEquals(66, target.getLocation().getY());
        type(target, "hello");
        assertEquals("[Vanish-X] You cannot chat while frozen.", last(target.messages));
        // The blocked chat must not be relayed to other players.
        assertTrue(staff.messages.stream().noneMatch(m -> m.contains("hello")));

        type(staff, "/vanish unfreeze Target");
        assertEquals("[Vanish-X] Unfroze Target.", last(staff.messages));
        // Starting from y 66, only x changes, and after unfreezing the move sticks.
        target.move(5, 66, 0);
        assertEquals(5, target.getLocation().getX());
    }

    @Test
    void withSilentFreezeOffTheTargetIsToldAndUnfreezeReleasesTheLastOne() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        // Permissions instead of op; with these the freeze is expected to go through.
        staff.grant("vanish.staff");
        StandinPlayer target = server.join("Target");
        // Toggled away from its default, which the first test shows is silent.
        plugin.getVanishCore().toggleSetting(staff.getUniqueId(), "silent-freeze");

        type(staff, "/vanish freeze Target");
        assertEquals("[Vanish-X] You have been frozen by Staff.", last(target.messages));
        // With no name, the player this staff member froze last is released.
        type(staff, "/vanish unfreeze");
        assertEquals("[Vanish-X] You have been unfrozen.", last(target.messages));
        assertEquals("[Vanish-X] Unfroze Target.", last(staff.messages));
        type(staff, "/vanish unfreeze");
        // A second unfreeze with no name finds nobody.
        assertEquals("[Vanish-X] You have no frozen player.", last(staff.messages));
        type(staff, "/vanish unfreeze Target");
        // Naming the released player now reports that they are not frozen.
        assertEquals("[Vanish-X] Target is not frozen.", last(staff.messages));
    }

    @Test
    void freezeIsRefusedWithoutPermissionFromTheConsoleAndForBadTargets() {
        StandinPlayer user = server.join("User");
        user.grant("vanish.use");
        type(user, "/vanish freeze User");
        // vanish.use alone does not allow freeze.
        assertEquals("[Vanish-X] You do not have permission to do that.", last(user.messages));
        server.dispatchCommand(server.getConsoleSender(), "vanish freeze User");
        // The console is refused as not a player.
        assertTrue(server.getConsoleSender().messages.contains(plugin.getConfigManager().getMessage("errors.player-only")));

        // With the freeze permission, each bad argument gets its own error: no name, an unknown
        // name, and the sender's own name.
        user.grant("vanishx.command.freeze");
        type(user, "/vanish freeze");
        assertEquals("[Vanish-X] Usage: /vanish freeze <player>", last(user.messages));
        type(user, "/vanish freeze Nobody");
        assertEquals("[Vanish-X] Player not found.", last(user.messages));
        type(user, "/vanish freeze User");
        assertEquals("[Vanish-X] You cannot target yourself.", last(user.messages));
    }
}
