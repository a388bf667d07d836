package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class MetricsTest extends PluginTest {
    /** Unrelocated, as in tests, bStats refuses to start after writing its config; enable goes on. */
    @Test
    void metricsDoNotStopEnable() {
        assertTrue(new File(dir.toFile(), "plugins/bStats/config.yml").isFile());
        assertTrue(plugin.isEnabled());
        assertTrue(server.getConsoleSender().messages.stream().anyMatch(m -> m.contains("Staff Tools")));
    }
}
