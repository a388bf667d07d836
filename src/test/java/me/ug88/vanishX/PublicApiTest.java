/*
 * Checks the static VanishProvider facade while the plugin runs and after it stops. A registered
 * listener records each toggle so the order of events can be checked, and after server stop the
 * provider must give neutral answers with no API behind it.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import me.ug88.vanishX.api.VanishAPI;
import me.ug88.vanishX.api.VanishProvider;
import standin.StandinPlayer;

class PublicApiTest extends PluginTest {
    @Test
    void providerAnswersFromThePluginCallsListenersAndFallsBackAfterDisable() {
        List<String> heard = new ArrayList<>();
        // The listener is registered before any player joins, and each event adds one entry to
        // heard.
        VanishProvider.registerListener(new VanishAPI.VanishListener() {
            @Override public void onVanishToggle(UUID player, boolean vanished) { heard.add("vanish " + vanished); }
            @Override public void onStaffModeToggle(UUID player, boolean staffMode) { heard.add("staff " + staffMode); }
        });
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        StandinPlayer viewer = server.join("Viewer");

        type(staff, "/vanish");
        assertTrue(VanishProvider.isVanished(staff));
        assertFalse(VanishProvider.canSee(viewer, staff));
        assertEquals(Set.of(staff.getUniqueId()), VanishProvider.getVanishedPlayers());
        // Asking to vanish a player who is already vanished adds no event, which is why heard
        // holds only one "vanish true" before the next toggle.
        VanishProvider.setVanished(staff, true);
        type(staff, "/vanish");
        type(staff, "/vanish staff");
        assertTrue(VanishProvider.isStaffMode(staff.getUniqueId()));
        type(staff, "/vanish staff");
        // Entering staff mode fires the staff event before the vanish event, and leaving it fires
        // the vanish event first.
        assertEquals(List.of("vanish true", "vanish false", "staff true", "vanish true", "vanish false", "staff false"), heard);

        type(staff, "/vanish");
        server.stop();
        // After stop there is no API. Staff was vanished just before, yet the provider now says
        // not vanished and returns an empty set.
        assertNull(VanishProvider.getAPI());
        assertFalse(VanishProvider.isVanished(staff));
        assertEquals(Set.of(), VanishProvider.getVanishedPlayers());
    }
}
