/*
 * Declares the contract that the core implements and VanishProvider exposes. It covers vanish,
 * staff-mode and global-vanish state keyed by player or UUID, visibility checks between two
 * players, permission bypass, and queries for the current vanished and staff-mode sets. It also
 * covers registering and unregistering listeners that are told of toggles.
 */
package me.ug88.vanishX.api;

import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Main API interface for Vanish-X PRO
 * Use VanishProvider.getAPI() to access
 */
public interface VanishAPI {
    
    // ==================== VANISH ====================
    
    boolean isVanished(Player player);
    
    boolean isVanished(UUID uuid);
    
    void setVanished(Player player, boolean vanished);
    
    void setVanished(UUID uuid, boolean vanished);
    
    void toggleVanish(Player player);
    
    // ==================== STAFF MODE ====================
    
    boolean isStaffMode(Player player);
    
    boolean isStaffMode(UUID uuid);
    
    void setStaffMode(Player player, boolean enabled);
    
    void setStaffMode(UUID uuid, boolean enabled);
    
    void toggleStaffMode(Player player);
    
    // ==================== GLOBAL ====================
    
    boolean isGlobalVanish(UUID uuid);
    
    void setGlobalVanish(UUID uuid, boolean global);
    
    // ==================== VISIBILITY ====================
    
    boolean canSee(Player viewer, Player target);
    
    boolean hasPermissionBypass(Player player);
    
    // ==================== QUERIES ====================
    
    Set<UUID> getVanishedPlayers();
    
    Set<UUID> getStaffModePlayers();
    
    boolean isVanishChatEnabled(UUID uuid);
    
    // ==================== EVENTS ====================
    
    void registerListener(VanishListener listener);
    
    void unregisterListener(VanishListener listener);
    
    /**
     * Both callbacks have empty default bodies, so a listener such as the proxy manager overrides
     * only what it needs. Each callback receives the player's UUID and the new state.
     */
    interface VanishListener {
        default void onVanishToggle(UUID player, boolean vanished) {}
        default void onStaffModeToggle(UUID player, boolean staffMode) {}
    }
}
