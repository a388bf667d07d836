package me.ug88.vanishX.api;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Provider for accessing the Vanish-X API
 */
public final class VanishProvider {
    
    /**
     * Null before the plugin's onEnable publishes the core and again after onDisable clears it.
     * Every wrapper below checks it first.
     */
    private static VanishAPI api;
    
    private VanishProvider() {}
    
    public static void setAPI(VanishAPI instance) {
        api = instance;
    }
    
    public static VanishAPI getAPI() {
        return api;
    }
    
    /**
     * Check if a player is vanished
     */
    public static boolean isVanished(Player player) {
        // When no API is set, this reports false instead of throwing.
        return api != null && api.isVanished(player);
    }
    
    /**
     * Check if a player is vanished by UUID
     */
    public static boolean isVanished(UUID uuid) {
        return api != null && api.isVanished(uuid);
    }
    
    /**
     * Set vanish state
     */
    public static void setVanished(Player player, boolean vanished) {
        if (api != null) {
            // Does nothing when no API is set, so calls made before enable or after disable are
            // lost, not queued.
            api.setVanished(player, vanished);
        }
    }
    
    /**
     * Toggle vanish state
     */
    public static void toggleVanish(Player player) {
        if (api != null) {
            api.toggleVanish(player);
        }
    }
    
    /**
     * Check if a player is in staff mode
     */
    public static boolean isStaffMode(Player player) {
        return api != null && api.isStaffMode(player);
    }
    
    /**
     * Check if a player is in staff mode by UUID
     */
    public static boolean isStaffMode(UUID uuid) {
        return api != null && api.isStaffMode(uuid);
    }
    
    /**
     * Set staff mode state
     */
    public static void setStaffMode(Player player, boolean enabled) {
        if (api != null) {
            api.setStaffMode(player, enabled);
        }
    }
    
    /**
     * Toggle staff mode state
     */
    public static void toggleStaffMode(Player player) {
        if (api != null) {
            api.toggleStaffMode(player);
        }
    }
    
    /**
     * Check if an observer can see target
     */
    public static boolean canSee(Player observer, Player target) {
        // With no API set this returns false, meaning "cannot see".
        return api != null && api.canSee(observer, target);
    }
    
    /**
     * Get all vanished players
     */
    public static Set<UUID> getVanishedPlayers() {
        // Returns an immutable empty set when no API is set, never null.
        return api != null ? api.getVanishedPlayers() : Set.of();
    }
    
    /**
     * Register a listener for vanish events
     */
    public static void registerListener(VanishAPI.VanishListener listener) {
        if (api != null) {
            api.registerListener(listener);
        }
    }
    
    /**
     * Unregister a listener
     */
    public static void unregisterListener(VanishAPI.VanishListener listener) {
        if (api != null) {
            api.unregisterListener(listener);
        }
    }
}
