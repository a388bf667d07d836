/*
 * Keeps one mutable PlayerSettings per player UUID in a concurrent cache, filling it lazily on
 * first getSettings from two layers: the plugin's config defaults, then the player's own YAML
 * file. Callers change the returned object in place and call saveSettings, which writes the file
 * on an async Bukkit task. unloadSettings and clearCache drop cached objects without writing, so
 * saveSettings or saveAll must come first when changes should persist. resetSettings drops the
 * cache entry and deletes the file, so the next getSettings rebuilds from config defaults alone.
 */
package me.ug88.vanishX.managers;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.config.ConfigManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public class SettingsManager {

    private final VanishX plugin;
    /**
     * Concurrent map so computeIfAbsent runs loadSettings at most once for an absent UUID even if
     * several threads ask at the same moment.
     */
    private final Map<UUID, PlayerSettings> playerSettings = new ConcurrentHashMap<>();

    public SettingsManager(VanishX plugin) {
        this.plugin = plugin;
    }

    public PlayerSettings getSettings(UUID uuid) {
        // Repeated calls return the same object until it is unloaded, so edits by one caller are
        // seen by every other holder.
        return playerSettings.computeIfAbsent(uuid, this::loadSettings);
    }

    public void unloadSettings(UUID uuid) {
        // Nothing is written here; unsaved edits to the dropped object are lost.
        this.playerSettings.remove(uuid);
    }

    public void clearCache() {
        this.playerSettings.clear();
    }

    public void saveAll() {
        // Schedules one async save task per cached entry; each task reads the fields when it runs,
        // not when saveAll is called.
        playerSettings.forEach(this::saveSettings);
    }

    public void resetSettings(UUID uuid) {
        // With the entry gone and the file deleted, the next getSettings builds a fresh object
        // from config defaults only.
        playerSettings.remove(uuid);
        File settingsFile = getSettingsFile(uuid);
        if (settingsFile.exists()) {
            settingsFile.delete();
        }
    }

    private PlayerSettings loadSettings(UUID uuid) {
        File settingsFile = getSettingsFile(uuid);
        // Config defaults are applied first, then file values override them, so a key missing from
        // the file falls back to the server-wide setting.
        PlayerSettings settings = new PlayerSettings();
        ConfigManager config = plugin.getConfigManager();

        // Config keys live under "settings." and use different names from the per-player file
        // keys, e.g. "settings.can-pickup-items" here versus "pickup" in the file.
        settings.canPickupItems = config.getBool("settings.can-pickup-items", false);
        settings.canDropItems = config.getBool("settings.can-drop-items", false);
        settings.canInteract = config.getBool("settings.can-interact", true);
        settings.canDamageEntities = config.getBool("settings.can-damage-entities", true);
        settings.canBeDamaged = config.getBool("settings.can-be-damaged", false);
        settings.canBePushed = config.getBool("settings.can-be-pushed", false);
        settings.hungerLoss = config.getBool("settings.hunger-loss", false);
        settings.noPressurePlate = config.getBool("settings.no-pressure-plate", true);
        settings.silentJoin = config.getBool("settings.silent-join", true);
        settings.silentLeave = config.getBool("settings.silent-leave", true);
        settings.hideFromTab = config.getBool("settings.hide-from-tab", true);
        settings.autoVanish = config.getBool("settings.auto-vanish-on-join", false);
        settings.teleportBack = config.getBool("settings.teleport-back", true);
        settings.silentFreeze = config.getBool("settings.silent-freeze", true);

        // Without a file, the seven fields not set above keep their PlayerSettings initial values.
        if (settingsFile.exists()) {
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(settingsFile);
                settings.canPickupItems = yaml.getBoolean("pickup", settings.canPickupItems);
                settings.canDropItems = yaml.getBoolean("drop", settings.canDropItems);
                settings.canInteract = yaml.getBoolean("interact", settings.canInteract);
                settings.canDamageEntities = yaml.getBoolean("damage", settings.canDamageEntities);
                settings.canBeDamaged = yaml.getBoolean("be-damaged", settings.canBeDamaged);
                settings.canBePushed = yaml.getBoolean("pushed", settings.canBePushed);
                settings.hungerLoss = yaml.getBoolean("hunger", settings.hungerLoss);
                settings.noPressurePlate = yaml.getBoolean("no-pressure-plate", settings.noPressurePlate);
                settings.silentJoin = yaml.getBoolean("silent-join", settings.silentJoin);
                settings.silentLeave = yaml.getBoolean("silent-leave", settings.silentLeave);
                // This key has no config default; its fallback is fixed here.
                settings.nightVision = yaml.getBoolean("night-vision", false);
                settings.fly = yaml.getBoolean("fly", false);
                settings.silentChest = yaml.getBoolean("silent-chest", true);
                settings.hideFromTab = yaml.getBoolean("hide-from-tab", settings.hideFromTab);
                settings.autoVanish = yaml.getBoolean("auto-vanish", settings.autoVanish);
                settings.teleportBack = yaml.getBoolean("teleport-back", settings.teleportBack);
                settings.autoStaffMode = yaml.getBoolean("auto-staff-mode", false);
                settings.fakeAnnounce = yaml.getBoolean("fake-announce", false);
                settings.vanishChat = yaml.getBoolean("vanish-chat", false);
                settings.silentFreeze = yaml.getBoolean("silent-freeze", settings.silentFreeze);
                settings.advancedMode = yaml.getBoolean("advanced-mode", false);
            } catch (Exception ex) {
                // Values read before the failure are kept and the rest stay at config defaults, so
                // the caller still gets a usable object.
                plugin.getLogger().warning("Failed to load settings for " + uuid + ": " + ex.getMessage());
            }
        }
        return settings;
    }

    public void saveSettings(UUID uuid, PlayerSettings settings) {
        // The lambda captures the settings reference, so later edits made before the task runs are
        // what get written.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // One save at a time, so two quick saves of the same file never write it together.
            synchronized (this) {
                try {
                    File settingsFile = getSettingsFile(uuid);
                    // Creates data/settings under the plugin folder on a player's first save.
                    settingsFile.getParentFile().mkdirs();
                    YamlConfiguration yaml = new YamlConfiguration();
                    // These keys must match the ones loadSettings reads, or saved values are
                    // silently ignored on the next load.
                    yaml.set("pickup", settings.canPickupItems);
                    yaml.set("drop", settings.canDropItems);
                    yaml.set("interact", settings.canInteract);
                    yaml.set("damage", settings.canDamageEntities);
                    yaml.set("be-damaged", settings.canBeDamaged);
                    yaml.set("pushed", settings.canBePushed);
                    yaml.set("hunger", settings.hungerLoss);
                    yaml.set("no-pressure-plate", settings.noPressurePlate);
                    yaml.set("silent-join", settings.silentJoin);
                    yaml.set("silent-leave", settings.silentLeave);
                    yaml.set("night-vision", settings.nightVision);
                    yaml.set("fly", settings.fly);
                    yaml.set("silent-chest", settings.silentChest);
                    yaml.set("hide-from-tab", settings.hideFromTab);
                    yaml.set("auto-vanish", settings.autoVanish);
                    yaml.set("teleport-back", settings.teleportBack);
                    yaml.set("auto-staff-mode", settings.autoStaffMode);
                    yaml.set("fake-announce", settings.fakeAnnounce);
                    yaml.set("vanish-chat", settings.vanishChat);
                    yaml.set("silent-freeze", settings.silentFreeze);
                    yaml.set("advanced-mode", settings.advancedMode);
                    yaml.save(settingsFile);
                } catch (Exception ex) {
                    plugin.getLogger().warning("Failed to save settings for " + uuid + ": " + ex.getMessage());
                }
            }
        });
    }

    private File getSettingsFile(UUID uuid) {
        // For example, a UUID ending in ...0001 maps to plugins' data folder/data/settings/<that
        // uuid>.yml, one file per player.
        return new File(plugin.getDataFolder(), "data/settings/" + uuid.toString() + ".yml");
    }

    /**
     * Public mutable flags with no synchronization; the async save reads them on another thread
     * while the main thread may still be changing them.
     */
    public static class PlayerSettings {
        public boolean canPickupItems;
        public boolean canDropItems;
        public boolean canInteract;
        public boolean canDamageEntities;
        public boolean canBeDamaged;
        public boolean canBePushed;
        public boolean hungerLoss;
        public boolean noPressurePlate;
        public boolean silentJoin;
        public boolean silentLeave;
        public boolean nightVision;
        public boolean fly;
        public boolean silentChest = true;
        public boolean hideFromTab;
        public boolean autoVanish;
        public boolean teleportBack = true;
        public boolean autoStaffMode = true;
        public boolean fakeAnnounce;
        public boolean vanishChat;
        public boolean silentFreeze;
        public boolean advancedMode;
    }
}
