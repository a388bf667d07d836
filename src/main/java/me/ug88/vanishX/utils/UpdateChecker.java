package me.ug88.vanishX.utils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import me.ug88.vanishX.VanishX;

import org.bukkit.Bukkit;

/**
 * Reads the newest published version from the update site (settings.update-url, the Modrinth
 * version list of the project by default), off the main thread.
 */
public class UpdateChecker {

    private static final String DEFAULT_URL = "https://api.modrinth.com/v2/project/vanish-x/version";

    private final VanishX plugin;

    public UpdateChecker(VanishX plugin) {
        this.plugin = plugin;
    }

    /**
     * Hands the version_number of the first (newest) entry to the consumer. A failure is logged and
     * hands nothing on.
     */
    public void getVersion(Consumer<String> consumer) {
        String url = plugin.getConfigManager().getString("settings.update-url", DEFAULT_URL);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                URLConnection connection = new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "VanishX/" + plugin.getDescription().getVersion());
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    JsonArray versions = JsonParser.parseReader(reader).getAsJsonArray();
                    consumer.accept(versions.get(0).getAsJsonObject().get("version_number").getAsString());
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Unable to check for updates: " + e.getMessage());
            }
        });
    }
}
