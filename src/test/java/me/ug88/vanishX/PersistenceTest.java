/*
 * Tests that vanish, staff mode, per-player settings and the state saved before vanishing all
 * survive a restart. It also tests that with settings.persistent-vanish off nothing is saved, and
 * that players who quit vanished or on duty come back visible with everything undone. The sword,
 * health 15 and speed effect set before vanishing are the saved values checked after unvanishing
 * once the restart is done.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class PersistenceTest extends PluginTest {

    @Test
    void vanishStaffModeSettingsAndSnapshotSurviveARestart() throws Exception {
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        staff.getInventory().setItem(0, new ItemStack(Material.DIAMOND_SWORD));
        staff.setHealth(15);
        staff.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 1000, 1));
        type(staff, "/vanish mode advanced");
        type(staff, "/vanish");
        // Advanced mode puts the vanished operator in creative, so getting survival back later
        // shows the saved state was restored.
        assertEquals(GameMode.CREATIVE, staff.getGameMode());

        restart();
        StandinPlayer viewer = server.join("Viewer");
        staff = server.join("Staff");
        assertTrue(plugin.getVanishCore().isVanished(staff));
        assertTrue(plugin.getVanishCore().isStaffMode(staff));
        assertTrue(plugin.getVanishCore().getSettings(staff.getUniqueId()).advancedMode);
        assertFalse(viewer.canSee(staff));
        // Per-player settings are saved to a file named by the player's UUID.
        assertTrue(new File(dir.toFile(), "plugins/VanishX/data/settings/" + staff.getUniqueId() + ".yml").isFile());

        type(staff, "/vanish");
        assertFalse(plugin.getVanishCore().isVanished(staff));
        assertEquals(Material.DIAMOND_SWORD, staff.getInventory().getItem(0).getType());
        assertEquals(GameMode.SURVIVAL, staff.getGameMode());
        assertEquals(15, staff.getHealth());
        // The whole effect is compared, so type, duration and amplifier must all match.
        assertEquals(new PotionEffect(PotionEffectType.SPEED, 1000, 1), staff.getPotionEffect(PotionEffectType.SPEED));
    }

    /** Restarts with settings.persistent-vanish off and no saved sets. */
    private void persistenceOff() throws Exception {
        // Stopped before the edit so the next start reads the changed config.
        server.stop();
        Path config = dir.resolve("plugins/VanishX/config.yml");
        // A plain text replace that only takes effect if the copied config contains exactly
        // "persistent-vanish: true".
        Files.writeString(config, Files.readString(config).replace("persistent-vanish: true", "persistent-vanish: false"));
        for (String set : new String[] {"vanished", "globalvanish", "staffmode"}) {
            // Files.delete throws for a missing file, so the earlier run must have written all
            // three sets.
            Files.delete(dir.resolve("plugins/VanishX/data/" + set + ".dat"));
        }
        start();
    }

    @Test
    void withPersistenceOffNothingIsWrittenOrRead() throws Exception {
        persistenceOff();
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        type(staff, "/vanish");
        assertTrue(plugin.getVanishCore().isVanished(staff));

        restart();
        staff = server.join("Staff");
        assertFalse(plugin.getVanishCore().isVanished(staff));
        // With persistence off, the vanished set file is not written even across a restart.
        assertFalse(new File(dir.toFile(), "plugins/VanishX/data/vanished.dat").exists());
    }

    @Test
    void withPersistenceOffPlayersWhoQuitVanishedOrOnDutyRejoinVisibleAsBefore() throws Exception {
        persistenceOff();
        StandinPlayer viewer = server.join("Viewer");
        StandinPlayer alice = server.join("Alice");
        StandinPlayer bob = server.join("Bob");
        alice.setOp(true);
        bob.setOp(true);
        type(alice, "/vanish");
        type(bob, "/vanish staff");
        // Cleared so the check below sees only the lines from the two quits.
        viewer.messages.clear();

        server.quit(alice);
        server.quit(bob);
        // Quitting stays silent even with persistence off.
        assertTrue(viewer.messages.isEmpty(), viewer.messages.toString());
        server.join("Alice");
        server.join("Bob");
        // After rejoining, every sign of vanish is gone: both players are visible and have no
        // effects, Alice cannot fly, and Bob is in survival with an empty inventory.
        assertTrue(viewer.canSee(alice) && viewer.canSee(bob));
        assertTrue(alice.getActivePotionEffects().isEmpty() && bob.getActivePotionEffects().isEmpty());
        assertFalse(alice.getAllowFlight());
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        assertTrue(bob.getInventory().isEmpty());
        assertEquals("Alice", alice.getPlayerListName());
        type(alice, "/vanish");
        // Vanishing again starts from scratch and gives the usual reply.
        assertEquals("[Vanish-X] You are now vanished.", last(alice.messages));
    }
}
