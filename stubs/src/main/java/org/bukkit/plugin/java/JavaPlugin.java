// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in loaded from its plugin.yml by {@link JavaPluginLoader}. */
public abstract class JavaPlugin implements Plugin {
    private boolean isEnabled;
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;

    public JavaPlugin() {}

    final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        // A plain logger named after the plug-in, whereas Bukkit's PluginLogger adds the plug-in
        // name as a prefix to each message.
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public final File getDataFolder() { return dataFolder; }
    @Override
    public final PluginDescriptionFile getDescription() { return description; }
    @Override
    public final Server getServer() { return server; }
    @Override
    public final boolean isEnabled() { return isEnabled; }
    @Override
    public Logger getLogger() { return logger; }
    @Override
    public final String getName() { return description.getName(); }

    /** The command of this plug-in by name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // Looks the name up once, as given, whereas Bukkit lowercases it and also tries the
        // "plugin:name" form before giving up.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    public InputStream getResource(String filename) {
        try {
            URL url = classLoader.getResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies a resource of the jar into the data folder, keeping an existing file unless replace. */
    @Override
    public void saveResource(String resourcePath, boolean replace) {
        // Has no check for a null or empty path, which Bukkit rejects up front.
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File out = new File(dataFolder, resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    @Override
    public String toString() { return description.getFullName(); }
}
