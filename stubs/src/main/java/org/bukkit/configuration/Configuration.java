// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.configuration;

public interface Configuration extends ConfigurationSection {

    void addDefault(String path, Object value);

    Configuration getDefaults();

    ConfigurationOptions options();
}
