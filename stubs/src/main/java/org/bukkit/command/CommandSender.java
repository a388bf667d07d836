// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.command;

import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
    void sendMessage(String... messages);
    Server getServer();
    String getName();
}
