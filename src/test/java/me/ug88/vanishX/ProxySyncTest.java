/*
 * Exercises proxy sync with the proxy enabled and a shared key. Each message is the key, a type,
 * the player UUID as two longs, and a boolean. Outgoing changes are checked on both plugin
 * channels. Incoming messages are checked for being accepted only with the right key, including
 * for players who are offline when the message arrives and are applied when they join.
 */
package me.ug88.vanishX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import me.ug88.vanishX.core.VanishCore;
import standin.StandinPlayer;
import standin.StandinScheduler;

class ProxySyncTest extends PluginTest {

    /**
     * Both sides use this key. It is written into config by settings() and expected at the head of
     * every sent message.
     */
    static final String KEY = "s3cret";

    @Override
    Object[] settings() {
        // Keeps the default of no update check and adds the proxy switch and key.
        return new Object[] {"settings.check-updates", false, "proxy.enabled", true, "proxy.sync-key", KEY};
    }

    @Test
    void changesGoOutOnBothChannels() throws Exception {
        // The plugin must both send and listen on each of the two channels.
        for (String channel : new String[] {"vanishx:sync", "vanishx:vsync"}) {
            assertTrue(server.getMessenger().isOutgoingChannelRegistered(plugin, channel));
            assertTrue(server.getMessenger().isIncomingChannelRegistered(plugin, channel));
        }
        StandinPlayer staff = server.join("Staff");
        staff.setOp(true);
        StandinPlayer viewer = server.join("Viewer");
        String u = staff.getUniqueId().toString();

        type(staff, "/vanish");
        type(staff, "/vanish");
        // A plain vanish and unvanish send nothing, which also clears any message sent on join.
        assertEquals(List.of(), sent(), "a vanish that is not global stays on this server");

        type(staff, "/vanish global");
        assertFalse(viewer.canSee(staff));
        // Turning global vanish on sends GLOBAL_VANISH first and then VANISH, each one on both
        // channels. The order here is the order sent.
        assertEquals(out("GLOBAL_VANISH " + u + " true", "VANISH " + u + " true"), sent());
        type(staff, "/vanish");
        assertTrue(viewer.canSee(staff));
        // A plain /vanish while globally vanished ends both, and the messages come in the reverse
        // order: VANISH false, then GLOBAL_VANISH false.
        assertEquals(out("VANISH " + u + " false", "GLOBAL_VANISH " + u + " false"), sent());

        type(staff, "/vanish staff");
        type(staff, "/vanish staff");
        // Staff mode changes are synced even though this vanish is not global.
        assertEquals(out("STAFF_MODE " + u + " true", "STAFF_MODE " + u + " false"), sent());
    }

    @Test
    void incomingMessagesWithTheKeyAreAppliedAlsoOnJoin() throws Exception {
        VanishCore core = plugin.getVanishCore();
        StandinPlayer alice = server.join("Alice");
        StandinPlayer bob = server.join("Bob");
        StandinPlayer carol = server.join("Carol");
        server.quit(bob);
        server.quit(carol);

        // A message with the wrong key must be ignored.
        receive(alice, "vanishx:sync", "wrong", "VANISH", alice.getUniqueId(), true);
        assertFalse(core.isVanished(alice));
        // With the key removed from the live config, neither of the two keys tried next is
        // accepted either.
        plugin.getConfigManager().getConfig().set("proxy.sync-key", null);
        receive(alice, "vanishx:sync", "default", "VANISH", alice.getUniqueId(), true);
        receive(alice, "vanishx:sync", "", "VANISH", alice.getUniqueId(), true);
        assertFalse(core.isVanished(alice), "with no key set, no key is taken");
        plugin.getConfigManager().getConfig().set("proxy.sync-key", KEY);

        // The second channel is accepted the same way as the first.
        receive(alice, "vanishx:vsync", KEY, "STAFF_MODE", alice.getUniqueId(), true);
        assertTrue(core.isStaffMode(alice));
        // Bob and Carol are offline here, so their states are held until they join.
        receive(alice, "vanishx:sync", KEY, "VANISH", bob.getUniqueId(), true);
        receive(alice, "vanishx:sync", KEY, "GLOBAL_VANISH", carol.getUniqueId(), true);

        StandinPlayer viewer = server.join("Viewer");
        server.join("Bob");
        server.join("Carol");
        // A tick lets the plugin apply the held states after the joins.
        server.tick(1);
        assertFalse(viewer.canSee(bob));
        assertFalse(viewer.canSee(carol));
        assertTrue(core.isGlobalVanish(carol.getUniqueId()));
        // Carol's GLOBAL_VANISH sets global vanish and also hides her, while Bob's plain VANISH
        // hides him without making it global.
        assertFalse(core.isGlobalVanish(bob.getUniqueId()));
    }

    /** Messages sent so far as "channel key type uuid state", then forgotten. */
    private List<String> sent() throws Exception {
        ((StandinScheduler) server.getScheduler()).awaitAsync();
        // Async sends finish before this, so every message the plugin queued is in the list.
        List<String> all = new ArrayList<>();
        for (Map.Entry<String, byte[]> m : server.sentPluginMessages) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(m.getValue()));
            // Reads the fields in the order receive writes them: key, type, the two long halves of
            // the UUID, then the state.
            all.add(m.getKey() + " " + in.readUTF() + " " + in.readUTF() + " " + new UUID(in.readLong(), in.readLong()) + " " + in.readBoolean());
        }
        // Clearing makes the next call return only what was sent after this one.
        server.sentPluginMessages.clear();
        return all;
    }

    /**
     * Each expected message is sent twice, on vanishx:sync and then on vanishx:vsync, so the
     * expected list doubles in that order.
     */
    private static List<String> out(String... messages) {
        List<String> all = new ArrayList<>();
        for (String m : messages) {
            all.add("vanishx:sync " + KEY + " " + m);
            all.add("vanishx:vsync " + KEY + " " + m);
        }
        return all;
    }

    /**
     * Builds a message in the same layout the plugin sends and hands it to the messenger as if it
     * had come through the given player's connection. A tick then lets any scheduled handling run.
     */
    private void receive(StandinPlayer via, String channel, String key, String type, UUID uuid, boolean state) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(key);
        out.writeUTF(type);
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
        out.writeBoolean(state);
        server.getMessenger().dispatchIncomingMessage(via, channel, bytes.toByteArray());
        server.tick(1);
    }
}
