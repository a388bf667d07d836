// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;

/** Plug-in channels: who may send on them and who listens. */
public class StandinMessenger implements Messenger {
    private final List<Object[]> outgoing = new ArrayList<>();
    private final List<PluginMessageListenerRegistration> incoming = new ArrayList<>();

    /**
     * There is no name check and no de-duplication: Bukkit's messenger rejects invalid or reserved
     * channel names and keeps each plug-in and channel pair once.
     */
    @Override public void registerOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.add(new Object[] {plugin, channel}); }
    @Override public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) { outgoing.removeIf(o -> o[0] == plugin && o[1].equals(channel)); }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.stream().anyMatch(o -> o[0] == plugin && o[1].equals(channel));
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        PluginMessageListenerRegistration reg = new PluginMessageListenerRegistration(this, plugin, channel, listener);
        incoming.add(reg);
        return reg;
    }

    @Override public void unregisterIncomingPluginChannel(Plugin plugin, String channel) { incoming.removeIf(r -> r.getPlugin() == plugin && r.getChannel().equals(channel)); }

    @Override
    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.stream().anyMatch(r -> r.getPlugin() == plugin && r.getChannel().equals(channel));
    }

    /** Hands an incoming message to each listener of its channel. */
    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        for (PluginMessageListenerRegistration r : new ArrayList<>(incoming)) {
            if (r.getChannel().equals(channel)) r.getListener().onPluginMessageReceived(channel, source, message);
        }
    }
}
