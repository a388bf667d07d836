// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
