/*
 * Tracks which players are vanished, globally vanished or in staff mode, and applies the in-game
 * effects of entering and leaving those states. setVanished(Player, boolean) is the hub. Entering
 * snapshots the player's state through the staff data manager (wiping inventory and effects in
 * advanced mode), switches game mode or flight, applies hidden potion effects, hides the player
 * from observers and the tab list, and sets stealth flags. Leaving reverses these steps and
 * restores the snapshot. Staff mode, global vanish, joins and mode switches all route through it,
 * and registered listeners hear about real transitions. When persistent vanish is on, the three
 * UUID sets are written to binary files after changes and reloaded by initialize.
 */
package me.ug88.vanishX.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.api.VanishAPI;
import me.ug88.vanishX.config.ConfigManager;
import me.ug88.vanishX.managers.SettingsManager;
import me.ug88.vanishX.managers.StaffDataManager;
import me.ug88.vanishX.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VanishCore implements VanishAPI {

    private final VanishX plugin;
    private final ConfigManager config;

    /**
     * Players vanished on this server; isVanished is true when a player is in this set or in
     * globalVanish. The concurrent sets and maps tolerate reads from threads other than the one
     * making changes.
     */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();
    /**
     * Players whose vanish is also synced through the proxy manager; membership here alone is
     * enough for isVanished to return true.
     */
    private final Set<UUID> globalVanish = ConcurrentHashMap.newKeySet();
    /**
     * Staff-mode players; it can hold offline players loaded from disk or set by UUID, and
     * handleJoin re-applies duty for them.
     */
    private final Set<UUID> staffMode = ConcurrentHashMap.newKeySet();
    /**
     * Position captured when vanishing with advanced mode and teleport-back on; putIfAbsent
     * everywhere keeps the first capture, so repeated vanish calls never move the return point.
     */
    private final Map<UUID, Location> vanishLocations = new ConcurrentHashMap<>();
    /**
     * Item that sat in the vanish-tool slot before the tool replaced it, written to slotdata.yml
     * when the tool is removed and reloaded at startup.
     */
    private final Map<UUID, ItemStack> vanishedSlotOriginal = new ConcurrentHashMap<>();

    private final Map<UUID, GameMode> vanishedGameModeOriginal = new ConcurrentHashMap<>();

    /**
     * The presence of this metadata tells setVanished whether the player already went through a
     * vanish, so messages and the fake leave are not repeated.
     */
    public static final String META_VANISHED = "vanishx_vanished";
    public static final String META_STAFF = "vanishx_staffmode";

    /**
     * Notified in registration order by fireVanishToggle and fireStaffModeToggle.
     */
    private final List<VanishListener> listeners = new ArrayList<>();

    public VanishCore(VanishX plugin) {
        this.plugin = plugin;
        // The config manager is read once here, so the plugin must have created it before this
        // object is constructed.
        this.config = plugin.getConfigManager();
    }

    /**
     * Must run once after construction; it fills the state sets from disk, and does nothing when
     * settings.persistent-vanish is false.
     */
    public void initialize() {
        loadPersisted();
    }

    @Override
    public boolean isVanished(UUID uuid) {
        return vanished.contains(uuid) || globalVanish.contains(uuid);
    }

    @Override
    public boolean isVanished(Player player) {
        return isVanished(player.getUniqueId());
    }

    @Override
    public void setVanished(Player player, boolean state) {
        UUID uuid = player.getUniqueId();
        // Listeners hear only real changes, not repeat calls such as from staff mode.
        boolean wasVanished = vanished.contains(uuid);

        if (state) {
            // Read before the metadata is set, so on a repeat call (for example from setStaffMode
            // or handleJoin while the metadata is still present) the effects are re-applied but no
            // announcements are sent again.
            boolean hadMeta = player.hasMetadata(META_VANISHED);
            vanished.add(uuid);
            player.setMetadata(META_VANISHED, new FixedMetadataValue(plugin, true));
            if (!wasVanished) fireVanishToggle(uuid, true);
            
            // The settings object is shared with the settings manager, so toggles made elsewhere
            // are seen here without reloading.
            var s = getSettings(uuid);
            // Save location for teleport-back ONLY if Advanced Mode is active
            if (s.advancedMode && s.teleportBack) {
                vanishLocations.putIfAbsent(uuid, player.getLocation().clone());
            }

            // True only when this call switched staff mode on, so the staff-mode message below is
            // sent only for that case.
            boolean autoDuty = false;
            if (s.advancedMode) {
                // Auto enable staff mode if the auto-staff-mode setting is on
                if (s.autoStaffMode && !isStaffMode(uuid)) {
                    staffMode.add(uuid);
                    player.setMetadata(META_STAFF, new FixedMetadataValue(plugin, true));
                    autoDuty = true;
                    fireStaffModeToggle(uuid, true);
                }

                // Save state before wiping for Advanced Mode
                if (plugin.getStaffDataManager().load(uuid) == null) {
                    // A snapshot is taken only when none is stored, so a repeat call, or
                    // setStaffMode having saved first, never overwrites the pre-vanish state with
                    // an already wiped one.
                    savePlayerState(player, true);
                }
                // Set after the snapshot so the saved game mode is the one the player had before
                // vanishing.
                player.setGameMode(GameMode.CREATIVE);
                
                // Give tools after clearing for Advanced Mode
                if (isStaffMode(uuid)) {
                    // Staff tools replace the vanish tool; otherwise the inventory is cleared
                    // again because a repeat call with an existing snapshot skipped the wipe.
                    plugin.getStaffTools().giveTools(player);
                } else {
                    player.getInventory().clear();
                    giveVanishTool(player);
                }
            } else {
                // Normal Mode: Save state without wiping (snapshot only)
                if (plugin.getStaffDataManager().load(uuid) == null) {
                    // Snapshot without wiping: the inventory and effects stay, and the snapshot is
                    // used later to put back flight, game mode, health and similar stats.
                    savePlayerState(player, false);
                }
                // Enable flight for Normal Mode
                player.setAllowFlight(true);
                
                giveVanishTool(player);
            }

            // Clears existing long effects first, so calling setVanished repeatedly does not stack
            // effects.
            applyPotionEffects(player);
            // Hides the player from each observer that fails canSee, then repeats the pass five
            // ticks later.
            hideFromAllPlayers(player);
            if (s.hideFromTab) hideFromTabList(player);

            // Stealth: collision, pickups and damage, driven by settings
            setStealthProfile(player, true);

            // Clear aggro of nearby entities targeting this player
            plugin.getAntiDetection().purgeNearbyAggro(player);

            // Suppress the player's own sounds and exclude them from sleep checks
            if (VersionUtil.isAtLeast(1, 10)) {
                // setSilent exists only from 1.10; Throwable is caught so a missing method or an
                // error here never aborts the rest of the vanish.
                try { player.setSilent(true); } catch (Throwable ignored) {}
            }
            try { player.setSleepingIgnored(true); } catch (Throwable ignored) {}

            // Messages and the fake leave broadcast go out only when the metadata was absent
            // before this call.
            if (!hadMeta) {
                if (s.fakeAnnounce) {
                    Bukkit.broadcastMessage(config.getMessage("vanish.fake-leave", "%player%", player.getName()));
                }
                player.sendMessage(config.getMessage("commands.vanish.enabled"));
                if (autoDuty) {
                    player.sendMessage(config.getMessage("commands.staffmode.enabled"));
                }
            }
            // Covers staff mode that was already in the set (loaded from disk or set earlier) but
            // whose player object carries no metadata yet.
            if (isStaffMode(uuid) && !player.hasMetadata(META_STAFF)) {
                player.setMetadata(META_STAFF, new FixedMetadataValue(plugin, true));
            }
        } else {
            // Teleport back ONLY if settings and advanced mode are active
            if (getSettings(uuid).advancedMode && getSettings(uuid).teleportBack) {
                // remove both fetches and clears the saved point, so the player is teleported back
                // at most once.
                Location loc = vanishLocations.remove(uuid);
                if (loc != null) {
                    player.teleport(loc);
                }
            }
            // Cleared in every case so a location saved under an earlier configuration is not used
            // on a later unvanish.
            vanishLocations.remove(uuid);

            // Fired while isGlobalVanish still holds, so the proxy hears a global player's unvanish.
            if (isVanished(uuid)) fireVanishToggle(uuid, false);
            vanished.remove(uuid);
            // The proxy is told only when the player really was in global vanish.
            if (globalVanish.remove(uuid)) plugin.getProxyManager().syncGlobalVanish(player, false);
            player.removeMetadata(META_VANISHED, plugin);

            if (plugin.getStaffModeFeature() != null) {
                // Ends any follow session the staff-mode feature holds, when that feature is
                // loaded.
                plugin.getStaffModeFeature().stopFollowing(player, true);
            }
            
            // Both values are read before staff mode is cleared below, because they decide whether
            // the inventory is restored and whether the vanish tool must be taken back.
            boolean wasStaff = isStaffMode(uuid);
            boolean wasAdvanced = getSettings(uuid).advancedMode;

            // Advanced mode also clears the staff set and metadata, even when the player was not
            // in staff mode.
            if (wasStaff || wasAdvanced) {
                staffMode.remove(uuid);
                player.removeMetadata(META_STAFF, plugin);
            }
            if (wasStaff) fireStaffModeToggle(uuid, false);

            // The stealth reset runs before the restore, so the snapshot's invulnerability stays.
            setStealthProfile(player, false);
            // Always restore state
            restorePlayerState(player, wasStaff || wasAdvanced);

            // Only the normal-mode case gets the slot item back here; in advanced mode or staff
            // mode, restorePlayerState already replaced the whole inventory.
            if (!wasStaff && !wasAdvanced) {
                removeVanishTool(player);
            }

            // Restore noise-making
            if (VersionUtil.isAtLeast(1, 10)) {
                try { player.setSilent(false); } catch (Throwable ignored) {}
            }
            try { player.setSleepingIgnored(false); } catch (Throwable ignored) {}

            // Shows the player to every online observer without checking permissions, then
            // restores the plain tab name.
            showToAllPlayers(player);
            showInTabList(player);
            // Drops any silent-container state held for this player.
            plugin.getSilentContainerFeature().cleanup(uuid);

            if (getSettings(uuid).fakeAnnounce) {
                Bukkit.broadcastMessage(config.getMessage("vanish.fake-join", "%player%", player.getName()));
            }
            player.sendMessage(config.getMessage("commands.vanish.disabled"));
            if (wasStaff) {
                player.sendMessage(config.getMessage("commands.staffmode.disabled"));
            }
        }

        // Runs after both branches, so set changes reach disk whenever persistence is on.
        savePersisted();
    }

    @Override
    public void setVanished(UUID uuid, boolean state) {
        Player p = Bukkit.getPlayer(uuid);
        // For an offline player only set membership changes; handleJoin applies the full vanish on
        // the next join because isVanished is then true.
        if (p != null) setVanished(p, state);
        else {
            if (state) vanished.add(uuid);
            else vanished.remove(uuid);
            savePersisted();
        }
    }

    @Override
    public void toggleVanish(Player player) {
        // Uses the combined check, so a player in global vanish only is toggled off.
        setVanished(player, !isVanished(player));
    }

    @Override
    public boolean isStaffMode(UUID uuid) {
        return staffMode.contains(uuid);
    }

    @Override
    public boolean isStaffMode(Player player) {
        return isStaffMode(player.getUniqueId());
    }

    @Override
    public void setStaffMode(UUID uuid, boolean state) {
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) {
            // Online players get the full staff-mode entry or exit; offline players only have set
            // membership changed, which handleJoin turns into duty later.
            setStaffMode(p, state);
        } else {
            if (state) {
                staffMode.add(uuid);
            } else {
                staffMode.remove(uuid);
            }
            savePersisted();
        }
    }

    @Override
    public void setStaffMode(Player player, boolean state) {
        UUID uuid = player.getUniqueId();

        if (state) {
            if (!isStaffMode(uuid)) {
                var s = getSettings(uuid);
                if (!s.advancedMode) {
                    // Staff mode forces advanced mode and saves that choice, so the player stays
                    // in advanced mode after leaving staff mode.
                    s.advancedMode = true;
                    saveCurrentSettings(uuid);
                    // The location is captured here only when the mode was just switched;
                    // otherwise setVanished captures it on the advanced path.
                    if (s.teleportBack) vanishLocations.putIfAbsent(uuid, player.getLocation().clone());
                }
                // Added before setVanished so that call sees staff mode: it gives staff tools
                // instead of the vanish tool and does not fire a second staff-mode event through
                // auto-staff-mode.
                staffMode.add(uuid);
                player.setMetadata(META_STAFF, new FixedMetadataValue(plugin, true));
                fireStaffModeToggle(uuid, true);
                
                if (plugin.getStaffDataManager().load(uuid) == null) {
                    // Snapshot with wipe taken before setVanished, which then finds it stored and
                    // skips its own save.
                    savePlayerState(player, true);
                }
                // If the player was already vanished, this re-runs the vanish path silently
                // because the vanish metadata is already set.
                setVanished(player, true);
                player.sendMessage(config.getMessage("commands.staffmode.enabled"));
            }
        } else {
            if (isStaffMode(uuid)) {
                // Leaving staff mode always means unvanishing; setVanished(false) clears the staff
                // set and sends the staff-mode disabled message.
                setVanished(player, false);
            }
        }
    }

    @Override
    public void toggleStaffMode(Player player) {
        setStaffMode(player, !isStaffMode(player));
    }

    @Override
    public boolean canSee(Player observer, Player target) {
        // Checks run cheapest first; for example a vanished target, an observer without admin or
        // see permission, and only the target in staff mode leads to false.
        if (observer.equals(target)) return true;
        if (!isVanished(target)) return true;
        if (hasPermissionBypass(observer)) return true;
        // Staff see each other when both are in staff mode
        if (isStaffMode(observer) && isStaffMode(target)) return true;
        // Both the vanishx and the shorter vanish permission names are accepted.
        return observer.hasPermission("vanishx.see") || observer.hasPermission("vanish.see");
    }

    @Override
    public boolean hasPermissionBypass(Player player) {
        return player.hasPermission("vanishx.admin") || player.hasPermission("vanish.admin");
    }

    @Override
    public Set<UUID> getVanishedPlayers() {
        // A copy, so later vanish changes are not reflected in the returned set.
        Set<UUID> all = new HashSet<>(vanished);
        all.addAll(globalVanish);
        return Collections.unmodifiableSet(all);
    }

    public void hideFromAllPlayers(Player vanishedPlayer) {
        // First pass: hide all viewers who shouldn't see this player.
        for (Player observer : Bukkit.getOnlinePlayers()) {
            // The vanished player never hides from themself.
            if (observer.equals(vanishedPlayer)) continue;
            // Observers that pass canSee are left untouched; this pass never calls showPlayer.
            if (!canSee(observer, vanishedPlayer)) {
                plugin.getVersionAdapter().hidePlayer(observer, vanishedPlayer);
            }
        }
        // Second pass a few ticks later to re-assert hiding; skipped if the
        // player is no longer vanished by then.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Rechecked because the player may have unvanished during the five-tick delay.
            if (!isVanished(vanishedPlayer)) return;
            for (Player observer : Bukkit.getOnlinePlayers()) {
                if (observer.equals(vanishedPlayer)) continue;
                if (!canSee(observer, vanishedPlayer)) {
                    plugin.getVersionAdapter().hidePlayer(observer, vanishedPlayer);
                }
            }
        }, 5L);
    }

    /**
     * Applies the stealth flags (collision, item pickup, invulnerability) derived
     * from the player's settings. Each setter is guarded against NoSuchMethodError
     * for server versions that lack it.
     */
    private void setStealthProfile(Player p, boolean vanished) {
        UUID uuid = p.getUniqueId();
        // Read per call, so after a settings toggle the next call applies the new values.
        var s = getSettings(uuid);

        // Collision is disabled while vanished, in both modes.
        try { p.setCollidable(!vanished); } catch (NoSuchMethodError ignored) {}

        // Item pickup is only restricted while vanished in Advanced Mode.
        try {
            // Example: vanished in advanced mode with canPickupItems false gives false; in normal
            // mode or when not vanished it is always true.
            boolean canPickup = !vanished || !s.advancedMode || s.canPickupItems;
            p.setCanPickupItems(canPickup);
        } catch (NoSuchMethodError ignored) {}

        // Invulnerable while vanished in Advanced Mode unless damage is allowed.
        try {
            // In advanced mode with canBeDamaged true the flag is left as it was. Outside vanish
            // the flag is cleared unless the player is in staff mode; on unvanish staff mode is
            // already removed, and restorePlayerState then sets the snapshot value.
            if (vanished && s.advancedMode) {
                if (!s.canBeDamaged) p.setInvulnerable(true);
            } else if (!isStaffMode(uuid)) {
                // only clear the flag when we're not in staff-mode
                p.setInvulnerable(false);
            }
        } catch (NoSuchMethodError ignored) {}
    }

    private void showToAllPlayers(Player player) {
        // Every observer is shown the player, whatever their permissions.
        for (Player observer : Bukkit.getOnlinePlayers()) {
            if (!observer.equals(player)) {
                plugin.getVersionAdapter().showPlayer(observer, player);
            }
        }
    }

    public void hideFromTabList(Player player) {
        try {
            // An empty list name hides the entry; a single space is the fallback if the server
            // rejects the empty name.
            player.setPlayerListName("");
        } catch (Exception e) {
            try {
                // A second failure is ignored and the list name stays as it was.
                player.setPlayerListName(" ");
            } catch (Exception ignored) {}
        }
    }

    private void showInTabList(Player player) {
        try {
            // Resets to the plain account name, which drops any custom list name set earlier.
            player.setPlayerListName(player.getName());
        } catch (Exception ignored) {}
    }

    private void applyPotionEffects(Player player) {
        // Removal comes first so repeated calls replace rather than stack the effects.
        removePotionEffects(player);
        FileConfiguration cfg = config.getConfig();
        var s = getSettings(player.getUniqueId());
        if (cfg.getBoolean("potion-effects.invisibility.enabled", true)) {
            // Integer.MAX_VALUE ticks makes it effectively permanent; ambient, particles and icon
            // are all false, so nothing shows on screen.
            player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 0, false, false, false));
        }
        // Night vision comes from either the player's setting or the config.
        if (s.nightVision || cfg.getBoolean("potion-effects.night-vision.enabled", false)) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
        }
    }

    private void removePotionEffects(Player player) {
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        // Any effect with more than 1,000,000 ticks left is treated as one of these long effects
        // and removed as well, whatever its type.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.getDuration() > 1_000_000) player.removePotionEffect(effect.getType());
        }
    }

    private void giveVanishTool(Player player) {
        // Placed only when the tool is enabled, the player is in advanced mode and not in staff
        // mode, which receives staff tools instead.
        if (!config.getBool("vanish-tool.enabled", true)) return;
        if (!getSettings(player.getUniqueId()).advancedMode) return;
        if (isStaffMode(player)) return;
        int slot = config.getConfig().getInt("vanish-tool.slot", 8);
        ItemStack current = player.getInventory().getItem(slot);
        // The original is saved only when the slot holds something other than the tool, so a
        // second call does not overwrite the saved item with the tool itself.
        if (current != null && !isVanishTool(current)) {
            vanishedSlotOriginal.put(player.getUniqueId(), current.clone());
        }
        player.getInventory().setItem(slot, getVanishToolItem());
    }

    private void removeVanishTool(Player player) {
        if (!config.getBool("vanish-tool.enabled", true)) return;
        int slot = config.getConfig().getInt("vanish-tool.slot", 8);
        // Taken out of the map first, then the remaining map is written to slotdata.yml so the
        // saved file matches memory.
        ItemStack original = vanishedSlotOriginal.remove(player.getUniqueId());
        if (original != null && original.getType() != Material.AIR) {
            player.getInventory().setItem(slot, original);
        }
        saveSlotData();
    }

    public boolean isVanishTool(ItemStack item) {
        // The tool is recognised only by its display name, compared with the configured name after
        // colour translation, for example "&cVanish" becomes "§cVanish".
        if (item == null || !item.hasItemMeta()) return false;
        String name = ChatColor.translateAlternateColorCodes('&',
                config.getConfig().getString("vanish-tool.name", ""));
        return item.getItemMeta().getDisplayName().equals(name);
    }

    public ItemStack getVanishToolItem() {
        ConfigurationSection section = config.getConfig().getConfigurationSection("vanish-tool");
        // An unknown or mistyped material name falls back to BARRIER.
        Material mat = Material.matchMaterial(section.getString("material", "BARRIER"));
        if (mat == null) mat = Material.BARRIER;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', section.getString("name", "")));
            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(lore);
            // Hides tooltip sections so only the configured name and lore show.
            meta.addItemFlags(
                    ItemFlag.HIDE_ATTRIBUTES,
                    ItemFlag.HIDE_ENCHANTS,
                    ItemFlag.HIDE_POTION_EFFECTS,
                    ItemFlag.HIDE_DESTROYS,
                    ItemFlag.HIDE_PLACED_ON
            );
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Re-applies vanish and staff mode for a joining player and hides already vanished players
     * from them; it depends on the sets being loaded by initialize.
     */
    public void handleJoin(Player player) {
        UUID uuid = player.getUniqueId();

        // Vanish (and its state-save) runs before staff mode is re-applied.
        if (isVanished(uuid)) {
            var s = getSettings(uuid);
            // Captured before setVanished, and putIfAbsent keeps any point still saved from before
            // the player left.
            if (s.advancedMode && s.teleportBack) vanishLocations.putIfAbsent(uuid, player.getLocation().clone());
            setVanished(player, true);
        } else if (config.getBool("settings.auto-vanish-on-join", false) && player.hasPermission("vanish.use")) {
            // New vanish on join needs both the config flag and the vanish.use permission.
            setVanished(player, true);
        } else {
            // Non-vanished player: make sure no stale sleep-ignore flag remains.
            try { player.setSleepingIgnored(false); } catch (Throwable ignored) {}
        }

        // Taken out of the set first, so setStaffMode applies duty instead of returning at once.
        if (staffMode.remove(uuid)) setStaffMode(player, true);

        // The joining player was not online during the earlier hide passes, so each vanished
        // player they may not see is hidden from them now.
        for (Player online : Bukkit.getOnlinePlayers()) {
            if (!online.equals(player) && isVanished(online) && !canSee(player, online)) {
                plugin.getVersionAdapter().hidePlayer(player, online);
            }
        }
    }

    public void handleQuit(Player player) {
        UUID uuid = player.getUniqueId();
        if (isVanished(uuid)) {
            // The original slot item is put back before the player leaves.
            removeVanishTool(player);
        }
        plugin.getSilentContainerFeature().cleanup(uuid);
        // Settings are saved before they are unloaded below.
        saveCurrentSettings(uuid);

        // With persistence off, the player rejoins visible and out of staff mode. Vanish is undone
        // while the player is still online, without the fake join. savePersisted does nothing in
        // that case.
        if (!config.getBool("settings.persistent-vanish", true)) {
            var s = getSettings(uuid);
            boolean fakeAnnounce = s.fakeAnnounce;
            // Cleared for the duration of the unvanish so no fake join is broadcast, then set back
            // so the in-memory setting keeps the player's choice.
            s.fakeAnnounce = false;
            if (isVanished(uuid) || isStaffMode(uuid)) setVanished(player, false);
            s.fakeAnnounce = fakeAnnounce;
            // Removes any membership the unvanish left behind, so the player rejoins as a normal
            // player.
            vanished.remove(uuid);
            staffMode.remove(uuid);
            globalVanish.remove(uuid);
        }

        // Settings for the player are dropped from memory once they are saved.
        plugin.getSettingsManager().unloadSettings(uuid);
        // With persistence off this returns at once; otherwise it writes the sets, which still
        // contain the quitting player if vanished.
        savePersisted();
    }

    private void loadPersisted() {
        // With persistence off nothing is loaded, so every player starts visible and out of staff
        // mode after a restart.
        if (!config.getBool("settings.persistent-vanish", true)) return;
        File dir = new File(plugin.getDataFolder(), "data");
        // Creates the data folder so later saves can create their files.
        dir.mkdirs();
        loadUUIDs(new File(dir, "vanished.dat"), vanished);
        loadUUIDs(new File(dir, "globalvanish.dat"), globalVanish);
        loadUUIDs(new File(dir, "staffmode.dat"), staffMode);
        loadSlotData();
    }

    private void saveSlotData() {
        // Rewrites the whole file from the map, so an empty map leaves an empty file. Errors are
        // ignored, and this runs whatever the persistence setting.
        File file = new File(plugin.getDataFolder(), "data/slotdata.yml");
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            for (Map.Entry<UUID, ItemStack> entry : vanishedSlotOriginal.entrySet()) {
                yaml.set(entry.getKey().toString(), entry.getValue());
            }
            yaml.save(file);
        } catch (Exception ignored) {}
    }

    private void loadSlotData() {
        File file = new File(plugin.getDataFolder(), "data/slotdata.yml");
        // Keys that are not UUIDs, or entries that do not read as items, are skipped one by one
        // without stopping the load.
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (String key : yaml.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                ItemStack item = yaml.getItemStack(key);
                if (item != null) vanishedSlotOriginal.put(uuid, item);
            } catch (Exception ignored) {}
        }
    }

    public void savePersisted() {
        // Each save overwrites the three files with the full current sets.
        if (!config.getBool("settings.persistent-vanish", true)) return;
        File dir = new File(plugin.getDataFolder(), "data");
        dir.mkdirs();
        saveUUIDs(new File(dir, "vanished.dat"), vanished);
        saveUUIDs(new File(dir, "globalvanish.dat"), globalVanish);
        saveUUIDs(new File(dir, "staffmode.dat"), staffMode);
    }

    private void loadUUIDs(File file, Set<UUID> set) {
        if (!file.exists()) return;
        // Format: one int count, then two longs per UUID (most then least significant bits); for
        // example two UUIDs take 4 + 2 × 16 = 36 bytes. Entries are added to the existing set,
        // which is not cleared first.
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            // If the file is truncated, UUIDs read before the error stay in the set and a warning
            // is logged.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                set.add(new UUID(dis.readLong(), dis.readLong()));
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load " + file.getName() + ": " + e.getMessage());
        }
    }

    private void saveUUIDs(File file, Set<UUID> set) {
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))) {
            // Writes the same layout loadUUIDs reads, and truncates any earlier file.
            dos.writeInt(set.size());
            for (UUID uuid : set) {
                dos.writeLong(uuid.getMostSignificantBits());
                dos.writeLong(uuid.getLeastSignificantBits());
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to save " + file.getName() + ": " + e.getMessage());
        }
    }

    @Override
    public boolean isGlobalVanish(UUID uuid) {
        return globalVanish.contains(uuid);
    }

    @Override
    public void setGlobalVanish(UUID uuid, boolean state) {
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) {
            setGlobalVanish(p, state);
        } else {
            if (state) globalVanish.add(uuid);
            else globalVanish.remove(uuid);
            savePersisted();
        }
    }

    public void setGlobalVanish(Player player, boolean state) {
        UUID uuid = player.getUniqueId();
        // The proxy is told only when the state really changes.
        if (state != isGlobalVanish(uuid)) plugin.getProxyManager().syncGlobalVanish(player, state);
        if (state) {
            // Read before the add, after which isVanished is always true.
            boolean wasVanished = isVanished(uuid);
            globalVanish.add(uuid);
            // Only a player not yet vanished goes through the full vanish; otherwise only the
            // global flag is added.
            if (!wasVanished) setVanished(player, true);
        } else {
            // Turning it off removes only the global flag; the local vanish added by setVanished
            // stays until setVanished(false).
            globalVanish.remove(uuid);
        }
    }

    public void toggleGlobalVanish(Player player) {
        setGlobalVanish(player, !isGlobalVanish(player.getUniqueId()));
    }

    @Override
    public Set<UUID> getStaffModePlayers() {
        // An unmodifiable live view, unlike getVanishedPlayers, which returns a copy.
        return Collections.unmodifiableSet(staffMode);
    }

    public SettingsManager.PlayerSettings getSettings(UUID uuid) {
        // Returns the manager's shared settings object, so mutations made through it are live;
        // saveCurrentSettings persists them.
        return plugin.getSettingsManager().getSettings(uuid);
    }

    public void saveCurrentSettings(UUID uuid) {
        plugin.getSettingsManager().saveSettings(uuid, getSettings(uuid));
    }

    public void setVanishMode(Player player, boolean advanced) {
        if (player == null) return;
        UUID uuid = player.getUniqueId();
        var s = getSettings(uuid);
        // Example: an advanced-mode player asking for normal mode gives changed = true; asking for
        // advanced again gives false.
        boolean changed = s.advancedMode != advanced;
        s.advancedMode = advanced;

        // Refresh visuals if player is currently vanished to ensure items/state are consistent
        if (isVanished(uuid)) {
            refreshVanishState(player);
        }

        // A vanished player whose mode did not change gets no message; a player who is not
        // vanished always gets one.
        if (changed || !isVanished(uuid)) {
            player.sendMessage(s.advancedMode ? 
                config.getMessage("vanish.mode-shift-advanced") : 
                config.getMessage("vanish.mode-shift-normal"));
        }

        // The mode is stored in the settings, so it also applies to the next vanish.
        saveCurrentSettings(uuid);
        savePersisted();
    }

    @Override
    public boolean isVanishChatEnabled(UUID uuid) {
        return getSettings(uuid).vanishChat;
    }

    public boolean toggleVanishChat(UUID uuid) {
        var s = getSettings(uuid);
        // Flips the flag, saves it, and returns the new value so callers need not read it again.
        s.vanishChat = !s.vanishChat;
        saveCurrentSettings(uuid);
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) {
            sendToggleFeedback(p, "vanish-chat", s.vanishChat);
        }
        return s.vanishChat;
    }

    public void toggleSetting(UUID uuid, String key) {
        var s = getSettings(uuid);
        // Keys not matched below leave the settings unchanged but still lead to a save and a
        // feedback message showing that key's current value.
        switch (key) {
            case "pickup" -> { 
                s.canPickupItems = !s.canPickupItems; 
                // Dropping follows pickup, so both are on or off together.
                s.canDropItems = s.canPickupItems;
                // Re-apply stealth profile
                Player p = Bukkit.getPlayer(uuid);
                if (isVanished(uuid) && p != null) setStealthProfile(p, true);
            }
            case "interact" -> { 
                s.canInteract = !s.canInteract; 
                Player p = Bukkit.getPlayer(uuid);
                if (isVanished(uuid) && p != null) setStealthProfile(p, true);
            }
            case "damage" -> { 
                s.canDamageEntities = !s.canDamageEntities; 
                Player p = Bukkit.getPlayer(uuid);
                if (isVanished(uuid) && p != null) setStealthProfile(p, true);
            }
            // The effect is added or removed after the switch, with the other online changes.
            case "night-vision" -> s.nightVision = !s.nightVision;
            case "fly" -> s.fly = !s.fly;
            case "silent-chest" -> s.silentChest = !s.silentChest;
            case "hide-from-tab" -> s.hideFromTab = !s.hideFromTab;
            case "auto-vanish" -> s.autoVanish = !s.autoVanish;
            case "teleport-back" -> {
                s.teleportBack = !s.teleportBack;
                if (s.teleportBack && isVanished(uuid)) {
                    Player p = Bukkit.getPlayer(uuid);
                    // Turning teleport-back on while vanished captures the current position as the
                    // return point.
                    if (p != null) vanishLocations.putIfAbsent(uuid, p.getLocation().clone());
                } else if (!s.teleportBack) {
                    // Turning it off drops any stored point, so unvanishing does not teleport.
                    vanishLocations.remove(uuid);
                }
            }
            case "auto-staff-mode" -> s.autoStaffMode = !s.autoStaffMode;
            case "fake-announce" -> s.fakeAnnounce = !s.fakeAnnounce;
            case "silent-join" -> s.silentJoin = !s.silentJoin;
            case "silent-leave" -> s.silentLeave = !s.silentLeave;
            case "silent-freeze" -> s.silentFreeze = !s.silentFreeze;
            case "vanish-mode" -> {
                Player p = Bukkit.getPlayer(uuid);
                // Returns early because setVanishMode already saves, refreshes and messages.
                if (p != null) setVanishMode(p, !s.advancedMode);
                else {
                    s.advancedMode = !s.advancedMode;
                    saveCurrentSettings(uuid);
                }
                return;
            }
        }
        Player p = Bukkit.getPlayer(uuid);
        if (p != null && isVanished(uuid)) {
            // Handle night vision removal/application
            if (key.equals("night-vision")) {
                // Turning the setting off keeps night vision when the config enables it for every
                // vanished player.
                if (s.nightVision) p.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false, false));
                else if (!config.getBool("potion-effects.night-vision.enabled", false)) {
                    p.removePotionEffect(PotionEffectType.NIGHT_VISION);
                }
            } else if (key.equals("fly")) {
                // Flight stays allowed in staff mode even with the fly setting off.
                p.setAllowFlight(s.fly || isStaffMode(uuid));
            } else if (key.equals("hide-from-tab")) {
                if (s.hideFromTab) hideFromTabList(p);
                else showInTabList(p);
            }
        }

        saveCurrentSettings(uuid);
        if (p != null) {
            // Read back after the toggle, so the message shows the new state.
            sendToggleFeedback(p, key, getSettingValue(s, key));
        }
    }

    private boolean getSettingValue(SettingsManager.PlayerSettings s, String key) {
        // Keys not listed, including vanish-mode, report false.
        return switch (key) {
            case "pickup" -> s.canPickupItems;
            case "drop" -> s.canDropItems;
            case "interact" -> s.canInteract;
            case "damage" -> s.canDamageEntities;
            case "be-damaged" -> s.canBeDamaged;
            case "pushed" -> s.canBePushed;
            case "hunger" -> s.hungerLoss;
            case "pressure-plate" -> s.noPressurePlate;
            case "silent-join" -> s.silentJoin;
            case "silent-leave" -> s.silentLeave;
            case "night-vision" -> s.nightVision;
            case "fly" -> s.fly;
            case "silent-chest" -> s.silentChest;
            case "hide-from-tab" -> s.hideFromTab;
            case "auto-vanish" -> s.autoVanish;
            case "teleport-back" -> s.teleportBack;
            case "auto-staff-mode" -> s.autoStaffMode;
            case "fake-announce" -> s.fakeAnnounce;
            case "silent-freeze" -> s.silentFreeze;
            default -> false;
        };
    }

    private void sendToggleFeedback(Player p, String key, boolean enabled) {
        String name = switch (key) {
            case "interact" -> "Physical Interaction";
            case "pickup" -> "Item Pickup";
            case "vanish-chat" -> "Private Chat";
            // Example: "silent-chest" becomes "Silent chest", with only the first letter
            // capitalised and hyphens turned into spaces.
            default -> key.substring(0, 1).toUpperCase() + key.substring(1).replace("-", " ");
        };
        String status = enabled ? config.getMessage("vanish.status-enabled") : config.getMessage("vanish.status-disabled");
        p.sendMessage(config.getMessage("vanish.setting-toggle").replace("%setting%", name).replace("%status%", status));
    }

    private void fireVanishToggle(UUID uuid, boolean vanished) {
        // Called only on real transitions; setVanished checks the previous state first.
        listeners.forEach(l -> l.onVanishToggle(uuid, vanished));
    }

    private void fireStaffModeToggle(UUID uuid, boolean staffMode) {
        listeners.forEach(l -> l.onStaffModeToggle(uuid, staffMode));
    }

    @Override
    public void registerListener(VanishListener l) {
        listeners.add(l);
    }

    @Override
    public void unregisterListener(VanishListener l) {
        listeners.remove(l);
    }

    private void savePlayerState(Player player, boolean wipeProfile) {
        UUID uuid = player.getUniqueId();
        StaffDataManager.StaffData data = new StaffDataManager.StaffData();
        // Each field captured here is written back by restorePlayerState when the player leaves
        // vanish.
        data.gameMode = player.getGameMode();
        data.allowFlight = player.getAllowFlight();
        data.flying = player.isFlying();
        data.invulnerable = player.isInvulnerable();
        data.health = player.getHealth();
        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // From 1.9 the attribute's base value is stored, so temporary modifiers are not saved into
        // the snapshot.
        data.maxHealth = (VersionUtil.isAtLeast(1, 9) && maxHealthAttr != null)
                ? maxHealthAttr.getBaseValue() : player.getMaxHealth();
        data.foodLevel = player.getFoodLevel();
        data.saturation = player.getSaturation();
        data.exhaustion = player.getExhaustion();
        data.totalExp = player.getTotalExperience();
        data.expLevel = player.getLevel();
        data.exp = player.getExp();
        data.location = player.getLocation();
        // The arrays are cloned so later inventory changes do not alter the snapshot's arrays.
        data.inventoryContents = player.getInventory().getContents().clone();
        data.armorContents = player.getInventory().getArmorContents().clone();
        try { data.offhandItem = player.getInventory().getItemInOffHand(); } catch (NoSuchMethodError ignored) {}

        Collection<PotionEffect> effects = new ArrayList<>(player.getActivePotionEffects());
        // The vanish effects are left out so restoring the snapshot does not give them back.
        effects.removeIf(e -> e.getType().equals(PotionEffectType.INVISIBILITY) || e.getType().equals(PotionEffectType.NIGHT_VISION));
        data.potionEffects = effects;

        // Store in staff data manager (tracking)
        plugin.getStaffDataManager().save(uuid, data);
        
        if (wipeProfile) {
            // The wipe happens only after the snapshot is stored, so nothing is lost.
            player.getInventory().clear();
            // Clear potion effects for a fresh start (the saved ones are restored later)
            for (PotionEffect effect : player.getActivePotionEffects()) {
                player.removePotionEffect(effect.getType());
            }
        }
    }

    private void restorePlayerState(Player player, boolean restoreInventory) {
        UUID uuid = player.getUniqueId();
        // Always remove vanish-specific effects and reset player flags
        player.removePotionEffect(PotionEffectType.INVISIBILITY);
        // Night vision stays when the player's own setting has it on.
        if (!getSettings(uuid).nightVision) {
            player.removePotionEffect(PotionEffectType.NIGHT_VISION);
        }
        player.setInvulnerable(false);
        player.setCollidable(true);
        if (VersionUtil.isAtLeast(1, 9)) {
            try { player.setCanPickupItems(true); } catch (NoSuchMethodError ignored) {}
        }

        StaffDataManager.StaffData data = plugin.getStaffDataManager().load(uuid);
        // Without a snapshot the player is moved out of creative mode and flight is turned off, so
        // no vanish leftovers remain.
        if (data == null) {
            // No snapshot exists: fall back to a valid gamemode without flight.
            if (player.getGameMode() == GameMode.CREATIVE) {
                // Only creative is changed; other game modes are left as they are.
                player.setGameMode(GameMode.SURVIVAL);
            }
            player.setAllowFlight(false);
            player.setFlying(false);
            
            // Clear any leftover transient in-memory state
            vanishedGameModeOriginal.remove(uuid);
            vanishedSlotOriginal.remove(uuid);
            vanishLocations.remove(uuid);
            return;
        }

        // Game mode is set only when it differs, avoiding a needless mode change.
        if (player.getGameMode() != data.gameMode) player.setGameMode(data.gameMode);
        player.setAllowFlight(data.allowFlight);
        player.setFlying(data.flying);
        player.setInvulnerable(data.invulnerable);
        try { player.setTotalExperience(data.totalExp); } catch (Exception ignored) {}
        
        // Every active effect is cleared, and the saved list is added back below.
        for (PotionEffect effect : player.getActivePotionEffects()) {
            player.removePotionEffect(effect.getType());
        }

        AttributeInstance maxHealthAttr = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (VersionUtil.isAtLeast(1, 9) && maxHealthAttr != null) {
            maxHealthAttr.setBaseValue(data.maxHealth);
        } else {
            player.setMaxHealth(data.maxHealth);
        }

        // Example: saved health 20 with a saved maximum of 10 gives 10, because health above the
        // maximum is rejected by the server.
        player.setHealth(Math.min(data.health, data.maxHealth));
        player.setFoodLevel(data.foodLevel);
        player.setSaturation(data.saturation);
        player.setExhaustion(data.exhaustion);
        player.setLevel(data.expLevel);
        player.setExp(data.exp);

        if (restoreInventory) {
            // Only advanced mode and staff mode replace the inventory; normal mode keeps whatever
            // the player holds now.
            player.getInventory().setContents(data.inventoryContents);
            player.getInventory().setArmorContents(data.armorContents);
            try { player.getInventory().setItemInOffHand(data.offhandItem); } catch (NoSuchMethodError ignored) {}
        }

        if (data.potionEffects != null) {
            player.addPotionEffects(data.potionEffects);
        }
        
        // The snapshot is cleared so the next vanish takes a fresh one.
        plugin.getStaffDataManager().clear(uuid);
        
        // Clean up transient state
        vanishedGameModeOriginal.remove(uuid);
        vanishedSlotOriginal.remove(uuid);
        vanishLocations.remove(uuid);
    }

    /** Returns true if the item is an administrative tool (vanish tool, staff tools, stop-following tool). */
    public boolean isAdministrativeTool(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        if (isVanishTool(item)) return true;
        // Each feature is checked only when it is loaded.
        if (plugin.getStaffTools() != null && plugin.getStaffTools().isStaffTool(item)) return true;
        if (plugin.getStaffModeFeature() != null && plugin.getStaffModeFeature().isStopFollowingTool(item)) return true;
        return false;
    }

    public void refreshVanishState(Player p) {
        if (p == null) return;
        UUID uuid = p.getUniqueId();
        var s = getSettings(uuid);

        // Players who are not vanished are left unchanged.
        if (isVanished(uuid)) {
            // Re-assert hide-from-all state via the adapter
            hideFromAllPlayers(p);

            // Update Tab List visibility status
            if (s.hideFromTab) hideFromTabList(p);
            else showInTabList(p);

            // Switch between Advanced and Normal states
            if (s.advancedMode) {
                if (plugin.getStaffDataManager().load(uuid) == null) {
                    // Switching to advanced while vanished wipes the player only if no snapshot
                    // exists yet.
                    savePlayerState(p, true);
                }
                if (s.teleportBack) vanishLocations.putIfAbsent(uuid, p.getLocation().clone());
                
                // Enter staff mode if auto staff mode is set
                if (s.autoStaffMode && !isStaffMode(uuid)) {
                    staffMode.add(uuid);
                    p.setMetadata(META_STAFF, new FixedMetadataValue(plugin, true));
                    fireStaffModeToggle(uuid, true);
                    p.sendMessage(config.getMessage("commands.staffmode.enabled"));
                }

                // Creative is set after any snapshot, so the saved game mode is the earlier one.
                p.setGameMode(GameMode.CREATIVE);
                if (isStaffMode(uuid)) {
                    plugin.getStaffTools().giveTools(p);
                } else {
                    p.getInventory().clear();
                    giveVanishTool(p);
                }
            } else {
                // Normal mode leaves staff mode
                if (isStaffMode(uuid)) {
                    // Normal mode cannot keep staff mode, so it is removed and listeners are told.
                    staffMode.remove(uuid);
                    p.removeMetadata(META_STAFF, plugin);
                    fireStaffModeToggle(uuid, false);
                }
                // Restore the player's snapshot, then take a fresh one without wiping
                restorePlayerState(p, true);
                // restorePlayerState(p, true) cleared the stored snapshot and returned the
                // pre-wipe inventory, so this takes a new snapshot of the restored state without
                // wiping.
                savePlayerState(p, false);
                
                // Enable flight for Normal Mode
                p.setAllowFlight(true);
                
                giveVanishTool(p);
            }
            // Re-apply collision / pickup / damage stealth profile and the vanish potion effects
            // (Invisibility / Night Vision) after the switch, whose snapshot restore clears them
            setStealthProfile(p, true);
            applyPotionEffects(p);
            plugin.getAntiDetection().purgeNearbyAggro(p);
        }
    }

    /**
     * Re-evaluates who can see {@code p} right now and applies it: hidden via
     * {@link #hideFromAllPlayers(Player)} when vanished, otherwise shown to all
     * and in the tab list.
     */
    public void refreshVisibility(Player p) {
        if (p == null) return;
        UUID uuid = p.getUniqueId();
        if (isVanished(uuid)) {
            hideFromAllPlayers(p);
            if (getSettings(uuid).hideFromTab) hideFromTabList(p);
            else showInTabList(p);
        } else {
            showToAllPlayers(p);
            showInTabList(p);
        }
    }

    /**
     * Re-applies hiding and tab list state for every vanished player online.
     */
    public void refreshAllVisibility() {
        // Only the local vanished set is walked; players vanished only through globalVanish are
        // not visited.
        for (UUID uuid : vanished) {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null) continue;
            hideFromAllPlayers(p);
            if (getSettings(uuid).hideFromTab) hideFromTabList(p);
            else showInTabList(p);
        }
    }

    /** Determines if a specific observer is allowed to see a vanished target. */
    public boolean canSee(Player observer, UUID targetUUID) {
        // Unlike the Player overload, only the vanish.see permission or operator status count
        // here, with no staff-mode or admin checks.
        if (isVanished(targetUUID)) {
            return observer.hasPermission("vanish.see") || observer.isOp();
        }
        return true;
    }
}
