// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    void saveResource(String resourcePath, boolean replace);
    Server getServer();
    boolean isEnabled();
    void onDisable();
    void onEnable();
    Logger getLogger();
    String getName();
}
