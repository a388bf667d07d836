/*
 * Runs a local HTTP site that answers any path with a JSON list of versions, giving the requested
 * version first and then an older one. settings() points the plugin's update URL at the version
 * held in latest. Each test waits for the scheduler's async work, then checks the console and
 * joining ops for the announcement. asked counts requests across all tests, so the test that turns
 * checks off compares it before and after a restart.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandinPlayer;
import standin.StandinScheduler;

class UpdateCheckTest extends PluginTest {

    /** The update site on this machine: /<version> lists that version, then an older one. */
    static HttpServer site;
    /**
     * Static and shared by all tests, so only a difference before and after a restart shows
     * whether a request was made.
     */
    static final AtomicInteger asked = new AtomicInteger();
    /**
     * Read by settings(), so a test can change it and then call restart to point the plugin at a
     * new version.
     */
    String latest = "2.0.0";
    boolean checkUpdates = true;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 lets the system choose a free loopback port, which settings() reads back from the
        // site.
        site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/", exchange -> {
            asked.incrementAndGet();
            // The path without its leading slash becomes the version reported first, so "/2.0.0"
            // answers with 2.0.0.
            String version = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("[{\"version_number\":\"" + version + "\"},{\"version_number\":\"0.1.0\"}]").getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        site.start();
    }

    @AfterAll
    static void close() {
        site.stop(0);
    }

    @Override
    Object[] settings() {
        // The array holds config path and value in turns. The URL ends in latest, so the site
        // reports latest as the newest version.
        return new Object[] {"settings.check-updates", checkUpdates,
                "settings.update-url", "http://127.0.0.1:" + site.getAddress().getPort() + "/" + latest};
    }

    @Test
    void anotherVersionIsAnnouncedOnTheConsoleAndToAnOpWhoJoins() throws Exception {
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        // The async check has finished at this point, so the console announcement must already be
        // there.
        assertTrue(told(server.getConsoleSender().messages, "Updated version found: 2.0.0"));
        StandinPlayer op = server.join("Admin");
        op.setOp(true);
        StandinPlayer guest = server.join("Guest");
        // One tick lets the join handling send its notice before the messages are checked.
        server.tick(1);
        assertTrue(told(op.messages, "A newer version is available: 2.0.0"));
        // The guest is not an op and must not hear about the new version at all.
        assertFalse(told(guest.messages, "2.0.0"));
    }

    @Test
    void theSameVersionIsNotAnnounced() throws Exception {
        // Setting latest to the plugin's own version and restarting makes the site report no newer
        // version.
        latest = plugin.getDescription().getVersion();
        restart();
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        StandinPlayer op = server.join("Admin");
        op.setOp(true);
        server.tick(1);
        assertFalse(told(server.getConsoleSender().messages, "version found"));
        assertFalse(told(op.messages, "newer version"));
    }

    @Test
    void checkUpdatesOffAsksNothing() throws Exception {
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        // The restart's own request is compared against the count taken once the earlier startup
        // check has finished.
        int before = asked.get();
        checkUpdates = false;
        restart();
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        assertEquals(before, asked.get());
    }

    private static boolean told(List<String> messages, String text) {
        // Colour codes are stripped first so a coloured message still matches plain text.
        return messages.stream().anyMatch(m -> org.bukkit.ChatColor.stripColor(m).contains(text));
    }
}
