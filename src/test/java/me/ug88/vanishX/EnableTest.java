/*
 * Checks that enabling copies the three default files into the plugin's data folder and that
 * /vanish answers to its /v and /vx aliases. Each alias toggles the operator's vanish in turn.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.StandinPlayer;

class EnableTest extends PluginTest {

    @Test
    void enableCopiesConfigsAndRegistersVanishWithAliases() {
        File folder = new File(dir.toFile(), "plugins/VanishX");
        for (String name : new String[] {"config.yml", "messages.yml", "staffmode.yml"}) {
            assertTrue(new File(folder, name).isFile(), name);
        }
        StandinPlayer op = server.join("Admin");
        op.setOp(true);
        type(op, "/v");
        // Each alias flips the state, so the three calls go vanished, visible, vanished.
        assertTrue(plugin.getVanishCore().isVanished(op));
        type(op, "/vx");
        assertFalse(plugin.getVanishCore().isVanished(op));
        type(op, "/vanish");
        assertTrue(plugin.getVanishCore().isVanished(op));
    }
}
