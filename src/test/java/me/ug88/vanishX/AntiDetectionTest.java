/*
 * Checks what a vanished staff member gives away to an ordinary viewer and to the world. The setup
 * vanishes one of two players who both hold vanish.use. whatViewerLearns gathers four signals: the
 * ping count, the /seen reply, tab completion for /vanish check, and whether an advancement
 * reaches the viewer. This lets one equality cover all four, first with every anti-detection
 * setting on and then with each one off. Other tests cover mob targeting, game events and damage.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameEvent;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.world.GenericGameEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinMob;
import standin.StandinPlayer;

class AntiDetectionTest extends PluginTest {
    StandinPlayer staff;
    StandinPlayer viewer;

    @BeforeEach
    void vanishStaff() {
        staff = server.join("Staff");
        staff.grant("vanish.use");
        viewer = server.join("Viewer");
        viewer.grant("vanish.use");
        type(staff, "/vanish");
    }

    /**
     * Fires the event through the plugin manager so the plugin's listeners run, then reads the
     * result; it only works with events that implement Cancellable.
     */
    boolean cancelled(Event e) {
        server.getPluginManager().callEvent(e);
        return ((Cancellable) e).isCancelled();
    }

    /** Count in the ping, /seen reply, completions, whether the advancement was announced. */
    List<Object> whatViewerLearns() {
        type(viewer, "/seen Staff");
        String seen = last(viewer.messages);
        List<String> tab = server.tabComplete(viewer, "vanish check ");
        // The advancement is granted last, so the viewer's last message shows only whether it was
        // announced.
        staff.advance("Stone Age");
        return List.of(server.ping().getNumPlayers(), seen, tab, last(viewer.messages).contains("Stone Age"));
    }

    @Test
    void vanishedPlayersAreLeftOutOfPingSeenTabCompletionAndAdvancements() {
        // The configured player-not-found text, taken through the same last helper as the /seen
        // reply it is compared with.
        String notFound = last(List.of(plugin.getConfigManager().getMessage("errors.player-not-found")));
        // While Staff is vanished, the ping counts one player, /seen answers as for an unknown
        // player, completion offers only Viewer and no announcement arrives.
        assertEquals(List.of(1, notFound, List.of("Viewer"), false), whatViewerLearns());
    }

    @Test
    void eachAntiDetectionSettingOffLetsItsPartThrough() {
        for (String key : new String[] {"hide-player-count", "block-detection-commands", "block-tab-completion", "block-advancements"}) {
            // Changes the loaded configuration directly, with no reload; the expected result below
            // shows the checks read it each time.
            plugin.getConfigManager().getConfig().set("anti-detection." + key, false);
        }
        // With all four settings off, the ping counts both players and /seen falls through to the
        // server's unknown-command reply. Completion then lists both names and the advancement is
        // announced.
        assertEquals(List.of(2, "Unknown command. Type \"/help\" for help.", List.of("Staff", "Viewer"), true), whatViewerLearns());
    }

    @Test
    void mobsNeitherTargetVanishedPlayersNorKeepThemAsTargets() {
        // Moving Staff 50 blocks away leaves Viewer out of range, so the zombie spawned 3 blocks
        // from Staff has only the vanished player nearby.
        staff.teleport(staff.getLocation().add(50, 0, 0));
        StandinMob mob = server.getWorld().spawnMob("Zombie", staff.getLocation().add(3, 0, 0));
        assertNull(mob.seek());
        viewer.teleport(mob.getLocation());
        // Once Viewer stands at the mob it is chosen, which shows seek does pick visible players.
        assertEquals(viewer, mob.seek());
        type(viewer, "/vanish");
        // Vanishing the player who is already the target must clear that target.
        assertNull(mob.getTarget());
    }

    @Test
    void gameEventsAndDamageOfVanishedPlayersAreCancelled() {
        StandinMob mob = server.getWorld().spawnMob("Zombie", staff.getLocation());
        assertTrue(cancelled(new GenericGameEvent(GameEvent.STEP, staff.getLocation(), staff, 16, false)));
        assertFalse(cancelled(new GenericGameEvent(GameEvent.STEP, viewer.getLocation(), viewer, 16, false)));
        // canBeDamaged is set for Staff, yet the fall and attack damage below are still expected
        // to be cancelled.
        plugin.getVanishCore().getSettings(staff.getUniqueId()).canBeDamaged = true;
        assertTrue(cancelled(new EntityDamageEvent(staff, DamageCause.FALL, 4)));
        assertTrue(cancelled(new EntityDamageByEntityEvent(mob, staff, DamageCause.ENTITY_ATTACK, 3)));
        // The same attack on the visible viewer is not cancelled.
        assertFalse(cancelled(new EntityDamageByEntityEvent(mob, viewer, DamageCause.ENTITY_ATTACK, 3)));
    }
}
