package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import me.ug88.vanishX.api.VanishProvider;
import me.ug88.vanishX.core.VanishCore;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;
import standin.StandinScheduler;

/**
 * Tests what happens around joining, quitting and respawning. A vanished player leaves and rejoins
 * silently and stays vanished. When silent join and leave are off, both are announced. Staff mode
 * set through the API while offline is applied on join, and staff mode saved before a restart
 * comes back. Auto-vanish on join takes holders of vanish.use, and invisibility is put back after
 * a respawn.
 */
class JoinQuitTest extends PluginTest {

    @Test
    void vanishedPlayerLeavesAndRejoinsSilentlyStillVanishedAndHiddenFromLaterJoiners() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        StandinPlayer viewer = server.join("Viewer");
        type(staff, "/vanish");
        // Cleared after vanishing, so only lines from the quit and rejoin are counted.
        viewer.messages.clear();

        server.quit(staff);
        server.join("Staff");
        assertTrue(viewer.messages.isEmpty(), viewer.messages.toString());
        assertTrue(plugin.getVanishCore().isVanished(staff));
        assertFalse(viewer.canSee(staff));
        // A player who joins later must not see the vanished one either.
        assertFalse(server.join("Late").canSee(staff));
    }

    @Test
    void silentJoinAndLeaveOffAnnounceAVanishedPlayer() throws Exception {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        StandinPlayer viewer = server.join("Viewer");
        type(staff, "/vanish");
        // Setting the fields directly turns silent join and leave off for this player only.
        var s = plugin.getVanishCore().getSettings(staff.getUniqueId());
        s.silentJoin = false;
        s.silentLeave = false;

        server.quit(staff);
        assertEquals("Staff left the game", last(viewer.messages));
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        server.join("Staff");
        assertEquals("Staff joined the game", last(viewer.messages));
    }

    @Test
    void staffModeSetWhileOfflineIsAppliedOnJoin() {
        StandinPlayer staff = server.join("Staff");
        server.quit(staff);
        // Set through the public API while the player is offline; the join below must apply it.
        VanishProvider.getAPI().setStaffMode(staff.getUniqueId(), true);

        server.join("Staff");
        assertTrue(plugin.getVanishCore().isVanished(staff));
        assertTrue(staff.hasMetadata(VanishCore.META_STAFF));
        assertEquals(GameMode.CREATIVE, staff.getGameMode());
        // Packed ice in slot 0 shows the staff items were handed out.
        assertEquals(Material.PACKED_ICE, staff.getInventory().getItem(0).getType());
    }

    @Test
    void staffMemberRestoredFromDiskRejoinsOnDuty() throws Exception {
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        type(staff, "/vanish staff");
        // After the restart, staff mode can only come back from saved data.
        restart();

        staff = server.join("Staff");
        assertTrue(plugin.getVanishCore().isStaffMode(staff));
        assertTrue(staff.hasMetadata(VanishCore.META_STAFF));
        assertEquals(Material.PACKED_ICE, staff.getInventory().getItem(0).getType());
    }

    @Test
    void autoVanishOnJoinTakesPlayersWithVanishUse() {
        // Set in the loaded configuration before Staff first joins.
        plugin.getConfigManager().getConfig().set("settings.auto-vanish-on-join", true);
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        // vanish.use is granted before the quit and is expected to count when Staff rejoins.
        server.quit(staff);

        StandinPlayer viewer = server.join("Viewer");
        server.join("Staff");
        assertTrue(plugin.getVanishCore().isVanished(staff));
        // Viewer's last line is still its own join line, so the auto-vanished rejoin sent no join
        // message.
        assertEquals("Viewer joined the game", last(viewer.messages));
        // A player without vanish.use is not auto-vanished.
        assertFalse(plugin.getVanishCore().isVanished(server.join("Guest")));
    }

    @Test
    void vanishIsReappliedAfterRespawn() {
        StandinPlayer staff = server.join("Staff");
        staff.grant("vanish.use");
        type(staff, "/vanish");
        // The effect is removed by hand, so only the respawn handling can bring it back.
        staff.removePotionEffect(PotionEffectType.INVISIBILITY);

        server.getPluginManager().callEvent(new PlayerRespawnEvent(staff, staff.getLocation(), false, false,
                PlayerRespawnEvent.RespawnReason.DEATH));
        // The ticks give the plugin time to reapply vanish after the respawn.
        server.tick(2);
        assertTrue(staff.hasPotionEffect(PotionEffectType.INVISIBILITY));
    }
}
