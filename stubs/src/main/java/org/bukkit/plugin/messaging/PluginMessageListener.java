// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
