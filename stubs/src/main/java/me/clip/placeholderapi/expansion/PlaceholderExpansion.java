// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real PlaceholderAPI.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads; the stand-in never reloads. */
    public boolean persist() {
        return false;
    }

    /** The value for the text after "&lt;identifier&gt;_", or null when this expansion does not know it. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Keeps this expansion by its identifier, replacing one registered before with the same identifier. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
