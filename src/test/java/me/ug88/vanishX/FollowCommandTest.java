package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

/**
 * Tests the follow subcommand for an operator in advanced mode. Following vanishes the staff
 * member and puts them in spectator, attached to the target. It ends by sneaking, by /vanish
 * follow with no name, or by the target leaving, and each way returns the staff member to creative
 * at their starting spot. The target is moved to x 10 first, so being at the target and being back
 * can be told apart by x alone.
 */
class FollowCommandTest extends PluginTest {

    StandinPlayer staff;
    StandinPlayer target;

    @BeforeEach
    void advancedStaffAndAWalkedOffTarget() {
        staff = server.join("Staff");
        staff.setOp(true);
        target = server.join("Target");
        target.move(10, 64, 10);
        type(staff, "/vanish mode advanced");
    }

    @Test
    void followSpectatesTheTargetAndSneakingReturns() {
        type(staff, "/vanish follow Target");
        assertEquals("[Vanish-X] Now following Target. Sneak to stop.", last(staff.messages));
        assertTrue(plugin.getVanishCore().isVanished(staff));
        // Vanishing for the follow must send the enabled message exactly once.
        assertEquals(1, staff.messages.stream().filter(plugin.getConfigManager().getMessage("commands.vanish.enabled")::equals).count());
        assertEquals(GameMode.SPECTATOR, staff.getGameMode());
        assertSame(target, staff.getSpectatorTarget());
        // x 10 is the target's spot.
        assertEquals(10, staff.getLocation().getX());

        staff.sneak();
        assertEquals("[Vanish-X] Stopped following.", last(staff.messages));
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
        // Back at x 0, where Staff joined.
        assertEquals(0, staff.getLocation().getX());
    }

    @Test
    void followWithoutANameStopsAndATargetLeavingEndsIt() {
        type(staff, "/vanish follow Target");
        // While already following, a new follow is refused before the name is checked, even when
        // it is the player's own name.
        type(staff, "/vanish follow Staff");
        assertEquals("[Vanish-X] You are already following someone.", last(staff.messages));
        type(staff, "/vanish follow");
        assertEquals("[Vanish-X] Stopped following.", last(staff.messages));
        assertEquals(0, staff.getLocation().getX());

        type(staff, "/vanish follow Target");
        server.quit(target);
        // Ticks let the plugin react to the quit; afterwards the follow is over and Staff is back
        // in creative at x 0.
        server.tick(10);
        assertFalse(plugin.getStaffModeFeature().isFollowing(staff));
        assertEquals(0, staff.getLocation().getX());
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
    }

    @Test
    void followRefusesNoNameWhenIdleAndSelf() {
        // With no name and no follow running, usage is shown instead of a stop.
        type(staff, "/vanish follow");
        assertEquals("[Vanish-X] Usage: /vanish follow <player>", last(staff.messages));
        type(staff, "/vanish follow Staff");
        assertEquals("[Vanish-X] You cannot target yourself.", last(staff.messages));
        assertFalse(plugin.getStaffModeFeature().isFollowing(staff));
    }
}
