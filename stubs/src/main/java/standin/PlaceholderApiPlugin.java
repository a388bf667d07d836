// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** The PlaceholderAPI plug-in that the stand-in server always has: `papi parse <player> <text>`. */
class PlaceholderApiPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description =
            new PluginDescriptionFile(new java.io.ByteArrayInputStream("name: PlaceholderAPI\nversion: 2.11.5\n".getBytes()));

    PlaceholderApiPlugin(StandinServer server) {
        this.server = server;
        PluginCommand papi = new PluginCommand("papi", this);
        papi.setUsage("/papi parse <player> <text>");
        papi.setExecutor((sender, command, label, args) -> {
            if (args.length < 3 || !args[0].equals("parse")) return false;
            Player player = args[1].equals("me") && sender instanceof Player p ? p : server.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage("Player not found: " + args[1]);
                return true;
            }
            sender.sendMessage(PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
            return true;
        });
        server.register(getName(), papi);
    }

    @Override public File getDataFolder() { return new File("plugins", getName()); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    /**
     * Writes nothing, where a real plug-in's saveResource copies the file out of its jar.
     */
    @Override public void saveResource(String resourcePath, boolean replace) {}
    @Override public Server getServer() { return server; }
    /**
     * Reports enabled from the start and is never switched off, unlike a plug-in run through the
     * loader's setEnabled.
     */
    @Override public boolean isEnabled() { return true; }
    @Override public void onDisable() {}
    @Override public void onEnable() {}
    @Override public Logger getLogger() { return Logger.getLogger(getName()); }
    @Override public String getName() { return description.getName(); }
}
