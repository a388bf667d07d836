/*
 * Records who has which container open, keyed by block location, so that callers handling
 * container packets and sounds can decide per observer whether to hide them. Inventory open and
 * close events, plus openSilently, feed trackOpen and trackClose. trackOpen fills activeViewers
 * and, for players in silent-chest mode, silentViewers. When a silent viewer closes, trackClose
 * stamps recentSilentCloses, so suppression also covers the 1200 ms after closing.
 * shouldSuppressForObserver reads all three maps: first an exact key, then a match within two
 * blocks, then the recent-close stamps. cleanup removes a player from every viewer set and expires
 * stamps older than 2000 ms.
 */
package me.ug88.vanishX.features;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.InventoryHolder;

public class SilentContainerFeature implements Listener {

    private final VanishX plugin;
    private final VanishCore core;

    // Viewers per container location; silentViewers holds those in silent-chest mode
    private final Map<Location, Set<UUID>> activeViewers = new ConcurrentHashMap<>();
    private final Map<Location, Set<UUID>> silentViewers = new ConcurrentHashMap<>();
    /**
     * Time in epoch milliseconds of the last close by a silent viewer, per normalized location.
     */
    private final Map<Location, Long> recentSilentCloses = new ConcurrentHashMap<>();

    public SilentContainerFeature(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    public boolean isFeatureEnabled() {
        return plugin.getConfigManager().getConfig().getBoolean("silent-containers.enabled", true);
    }

    /**
     * Checks if the player should be in "Silent Chest" mode.
     */
    private boolean isSilentForPlayer(UUID uuid) {
        // Silent mode needs all three: the feature on, the player vanished, and their silentChest
        // setting. It is decided at open time, so a later toggle does not change an open
        // container.
        if (!isFeatureEnabled()) return false;
        if (!core.isVanished(uuid)) return false;
        return core.getSettings(uuid).silentChest;
    }

    public static boolean isAnimatedContainer(Material type) {
        String name = type.name();
        // Substring checks on the enum name, so "CHEST" also matches ENDER_CHEST and
        // TRAPPED_CHEST, and "SHULKER" matches every shulker box colour.
        return name.contains("CHEST") || name.contains("BARREL") || name.contains("SHULKER");
    }

    public static boolean isContainer(Material type) {
        String name = type.name();
        return name.contains("CHEST") || name.contains("BARREL") || name.contains("SHULKER") ||
               name.contains("HOPPER") || name.contains("DISPENSER") || name.contains("DROPPER") ||
               name.contains("FURNACE") || name.contains("BREWING_STAND");
    }

    public void openSilently(Player player, Block block) {
        String typeName = block.getType().name();
        // The location is tracked before the inventory opens. If the open event then tracks it
        // again, the set ignores the duplicate.
        trackOpen(player, block.getLocation());
        
        if (typeName.contains("ENDER_CHEST")) {
            // Special handling for Ender Chest
            player.openInventory(player.getEnderChest());
            
            // Play the open sound; older versions name it ENDERCHEST
            try {
                Sound sound;
                try {
                    // Sound.valueOf throws on an unknown name, so the second name is tried next.
                    // If both fail, the outer catch skips the sound.
                    sound = Sound.valueOf("BLOCK_ENDER_CHEST_OPEN");
                } catch (Exception e) {
                    sound = Sound.valueOf("BLOCK_ENDERCHEST_OPEN");
                }
                player.getWorld().playSound(block.getLocation(), sound, 1.0f, 1.0f);
            } catch (Exception ignored) {}
        } else {
            BlockState state = block.getState();
            // Blocks whose state holds no inventory return here, so no message is sent.
            if (!(state instanceof InventoryHolder holder)) return;
            player.openInventory(holder.getInventory());
        }

        String msg = plugin.getConfigManager().getMessage("vanish.silent-chest");
        if (msg != null && !msg.isEmpty()) {
            player.sendMessage(msg);
        }
    }

    public void trackOpen(Player player, Location loc) {
        if (loc == null) return;
        // Location.equals also compares yaw and pitch, so keys keep only the world and floored
        // block coordinates. For example, x = 10.7 becomes 10.0 and -0.5 becomes -1.0, which lets
        // packet coordinates and block locations land on the same key.
        Location key = normalizeLocation(loc);
        UUID uuid = player.getUniqueId();

        activeViewers.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(uuid);

        if (isSilentForPlayer(uuid)) {
            silentViewers.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(uuid);
        }
    }

    /**
     * A close event does not say which container was shut, so every tracked location is scanned.
     */
    public void trackClose(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Location, Set<UUID>>> it = activeViewers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Location, Set<UUID>> entry = it.next();
            Location key = entry.getKey();
            Set<UUID> viewers = entry.getValue();
            if (viewers.remove(uuid)) {
                Set<UUID> silents = silentViewers.get(key);
                // The silent check must run before the second loop below empties silentViewers, or
                // no close stamp would ever be written.
                if (silents != null && silents.contains(uuid)) {
                    recentSilentCloses.put(key, now);
                }
                // Empty sets are dropped so that shouldSuppressForObserver finds no entry and
                // moves on to its fallbacks.
                if (viewers.isEmpty()) it.remove();
            }
        }

        Iterator<Map.Entry<Location, Set<UUID>>> sit = silentViewers.entrySet().iterator();
        while (sit.hasNext()) {
            Map.Entry<Location, Set<UUID>> entry = sit.next();
            Set<UUID> viewers = entry.getValue();
            if (viewers.remove(uuid)) {
                if (viewers.isEmpty()) sit.remove();
            }
        }
    }

    public void cleanup(UUID uuid) {
        activeViewers.values().forEach(v -> v.remove(uuid));
        activeViewers.entrySet().removeIf(e -> e.getValue().isEmpty());
        silentViewers.values().forEach(v -> v.remove(uuid));
        silentViewers.entrySet().removeIf(e -> e.getValue().isEmpty());
        long now = System.currentTimeMillis();
        // Stamps are kept for 2000 ms, which is longer than the 1200 ms window they are read with,
        // so any stamp still in use survives.
        recentSilentCloses.entrySet().removeIf(e -> now - e.getValue() > 2000L);
    }

    /**
     * Determines if a specific container packet should be suppressed for a given observer.
     */
    public boolean shouldSuppressForObserver(Player observer, double x, double y, double z, boolean isContainerPacket) {
        // Coordinates are taken in the observer's world.
        Location pLoc = new Location(observer.getWorld(), x, y, z);
        Location key = normalizeLocation(pLoc);

        Set<UUID> viewers = activeViewers.get(key);
        if (viewers != null && !viewers.isEmpty()) {
            return determineSuppression(observer, key, viewers);
        }

        // Proximity fallback for shared/split chests (if it is a container packet)
        if (isContainerPacket) {
            for (Map.Entry<Location, Set<UUID>> entry : activeViewers.entrySet()) {
                Location containerLoc = entry.getKey();
                // A distance squared under 4.0 means under two blocks, which catches the other
                // half of a double chest at distance 1. The first matching entry decides.
                if (containerLoc.getWorld().equals(pLoc.getWorld()) && containerLoc.distanceSquared(pLoc) < 4.0) {
                    return determineSuppression(observer, containerLoc, entry.getValue());
                }
            }
        }

        // Post-close window fallback
        Long lastSilentClose = recentSilentCloses.get(key);
        // An exact-location close within the last 1200 ms is always suppressed, so the closing
        // animation stays hidden.
        if (lastSilentClose != null && (System.currentTimeMillis() - lastSilentClose) < 1200) {
            return true; 
        }

        if (isContainerPacket) {
            for (Map.Entry<Location, Long> entry : recentSilentCloses.entrySet()) {
                if (entry.getKey().getWorld().equals(pLoc.getWorld()) && entry.getKey().distanceSquared(pLoc) < 4.0) {
                    if ((System.currentTimeMillis() - entry.getValue()) < 1200) {
                        return true;
                    }
                }
            }
        }

        // No viewer and no recent silent close, so the packet passes.
        return false;
    }

    /**
     * Overload for block event packets (int coordinates).
     */
    public boolean shouldSuppressForObserver(Player observer, int x, int y, int z) {
        return shouldSuppressForObserver(observer, x, y, z, true);
    }

    /**
     * Overload for sound packets (double coordinates); skips the proximity fallbacks.
     */
    public boolean shouldSuppressForObserver(Player observer, double x, double y, double z) {
        return shouldSuppressForObserver(observer, x, y, z, false);
    }

    /**
     * The first viewer the observer can see decides the result. If that viewer is the observer in
     * silent mode, the packet is suppressed; any other visible viewer lets it through. If every
     * viewer is offline or hidden from the observer, it is suppressed. For example, if vanished A
     * opens a chest that B cannot see A at, B gets no animation.
     */
    private boolean determineSuppression(Player observer, Location key, Set<UUID> viewers) {
        Set<UUID> silents = silentViewers.get(key);
        for (UUID viewerUUID : viewers) {
            Player viewer = Bukkit.getPlayer(viewerUUID);
            if (viewer == null || !core.canSee(observer, viewer)) continue;
            if (viewer.equals(observer) && silents != null && silents.contains(viewerUUID)) {
                return true; // Silent player shouldn't see their own container animation/state
            }
            return false; // Another player is viewing it for this observer
        }
        return true;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        // At MONITOR priority, only opens that were not cancelled are tracked.
        if (event.isCancelled()) return;

        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof BlockState state) {
            trackOpen(player, state.getLocation());
        } else if (holder instanceof DoubleChest dc) {
            if (dc.getLeftSide() instanceof BlockState left) trackOpen(player, left.getLocation());
            if (dc.getRightSide() instanceof BlockState right) trackOpen(player, right.getLocation());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        // A HumanEntity that is not a Player is ignored.
        if (event.getPlayer() instanceof Player player) trackClose(player);
    }


    private Location normalizeLocation(Location loc) {
        return new Location(loc.getWorld(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }
}
