package me.ug88.vanishX;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;
import standin.StandinServer;

/** Starts the stand-in server in a fresh folder and loads VanishX from its plugin.yml, as a server does. */
abstract class PluginTest {

    @TempDir
    Path dir;
    StandinServer server;
    VanishX plugin;

    @BeforeEach
    void startServer() throws Exception {
        start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    /** A new server on the same folder: state on disk survives, nothing else. */
    void start() throws Exception {
        server = new StandinServer(dir.toFile());
        Object[] settings = settings();
        if (settings.length > 0) {
            File file = new File(dir.toFile(), "plugins/VanishX/config.yml");
            YamlConfiguration yaml = file.exists() ? YamlConfiguration.loadConfiguration(file)
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(getClass().getResourceAsStream("/config.yml")));
            for (int i = 0; i < settings.length; i += 2) yaml.set((String) settings[i], settings[i + 1]);
            yaml.save(file);
        }
        plugin = (VanishX) server.load(getClass().getClassLoader());
    }

    /** Path, value pairs written into plugins/VanishX/config.yml before each load; by default no update check, which would go to the network. */
    Object[] settings() {
        return new Object[] {"settings.check-updates", false};
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** What a player types: a command when it starts with a slash, chat otherwise; a tick passes. */
    void type(StandinPlayer player, String line) {
        player.chat(line);
        server.tick(1);
    }

    /** The last message of a player's or the console's, colour codes stripped. */
    static String last(java.util.List<String> messages) {
        return messages.isEmpty() ? "" : org.bukkit.ChatColor.stripColor(messages.get(messages.size() - 1));
    }
}
