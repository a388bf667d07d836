/*
 * Checks how containers opened by a vanished player are handled and which observers have their
 * open effects suppressed. With silent chest on, the real open is cancelled and the container is
 * shown without it. With it off, the open goes through and is tracked only until the inventory
 * closes.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import me.ug88.vanishX.features.SilentContainerFeature;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class SilentContainerTest extends PluginTest {
    StandinPlayer staff;
    StandinPlayer viewer;
    SilentContainerFeature feature;

    /**
     * JUnit runs the inherited startServer first, so server and plugin are ready here.
     */
    @BeforeEach
    void vanishStaff() {
        staff = server.join("Staff");
        staff.grant("vanish.use");
        viewer = server.join("Viewer");
        type(staff, "/vanish");
        feature = plugin.getSilentContainerFeature();
    }

    /**
     * Every block sits at y 64 and z 0, which is why suppression is asked at x, 64, 0.
     */
    Block block(int x, Material type) {
        Block b = server.getWorld().getBlockAt(x, 64, 0);
        b.setType(type);
        return b;
    }

    @Test
    void vanishedPlayerOpensChestsAndEnderChestsSilentlyAndTheyAreTracked() {
        StandinPlayer admin = server.join("Admin");
        admin.setOp(true);
        Block chest = block(3, Material.CHEST);
        // The use event is cancelled, yet the chest's own inventory is open for the player.
        assertTrue(staff.use(chest).isCancelled());
        assertEquals(((Container) chest.getState()).getInventory(), staff.getOpenInventory().getTopInventory());
        assertTrue(last(staff.messages).endsWith("Opening container silently."));
        assertTrue(feature.shouldSuppressForObserver(staff, 3, 64, 0));
        assertTrue(feature.shouldSuppressForObserver(viewer, 3, 64, 0));
        // While the chest is open, the op Admin is not suppressed, unlike Staff and Viewer.
        assertFalse(feature.shouldSuppressForObserver(admin, 3, 64, 0));
        staff.closeInventory();
        // After closing, Admin is suppressed at that spot too.
        assertTrue(feature.shouldSuppressForObserver(admin, 3, 64, 0));

        // An ender chest opens the player's own ender chest inventory and is tracked the same way.
        assertTrue(staff.use(block(6, Material.ENDER_CHEST)).isCancelled());
        assertEquals(staff.getEnderChest(), staff.getOpenInventory().getTopInventory());
        assertTrue(feature.shouldSuppressForObserver(viewer, 6, 64, 0));
    }

    @Test
    void withSilentChestOffTheOpenIsPlainAndTrackedUntilClosed() {
        plugin.getVanishCore().getSettings(staff.getUniqueId()).silentChest = false;
        Block barrel = block(3, Material.BARREL);
        // With silent chest off, the open is not cancelled.
        assertFalse(staff.use(barrel).isCancelled());
        assertEquals(((Container) barrel.getState()).getInventory(), staff.getOpenInventory().getTopInventory());
        assertTrue(feature.shouldSuppressForObserver(viewer, 3, 64, 0));
        assertFalse(feature.shouldSuppressForObserver(staff, 3, 64, 0));
        staff.closeInventory();
        // Viewer is suppressed only while the barrel stays open, and Staff is never suppressed for
        // their own open.
        assertFalse(feature.shouldSuppressForObserver(viewer, 3, 64, 0));
    }
}
