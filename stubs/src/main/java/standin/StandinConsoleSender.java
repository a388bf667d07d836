// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

/** The console: may do anything, and prints what it is told. */
public class StandinConsoleSender implements ConsoleCommandSender {
    /** Every message received, colour codes kept. */
    public final List<String> messages = new ArrayList<>();
    private final StandinServer server;

    StandinConsoleSender(StandinServer server) { this.server = server; }

    @Override
    public synchronized void sendMessage(String message) {
        messages.add(message);
        server.print(message);
    }

    @Override public void sendMessage(String... messages) { for (String m : messages) sendMessage(m); }
    @Override public Server getServer() { return server; }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean value) {}
}
