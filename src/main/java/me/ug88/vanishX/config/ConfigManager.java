/*
 * Owns the plugin's three YAML files: config.yml, messages.yml and staffmode.yml. Each bundled
 * default is copied into the data folder only when no file exists there, then parsed. loadAll must
 * run once before reloadAll or any getter, since it sets the File fields that reloadAll rereads.
 * Messages resolve from a config.yml override first, then from messages.yml, then get the prefix
 * substituted, colors translated and optional placeholder pairs replaced.
 */
package me.ug88.vanishX.config;

import java.io.File;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.utils.ColorUtil;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final VanishX plugin;

    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration staffmode;

    private File configFile;
    private File messagesFile;
    private File staffmodeFile;

    public ConfigManager(VanishX plugin) {
        this.plugin = plugin;
    }

    /* ================= LOAD ================= */

    public void loadAll() {

        // MAIN CONFIG
        configFile = saveDefault("config.yml");
        config = YamlConfiguration.loadConfiguration(configFile);

        // MESSAGES
        messagesFile = saveDefault("messages.yml");
        messages = YamlConfiguration.loadConfiguration(messagesFile);

        staffmodeFile = saveDefault("staffmode.yml");
        staffmode = YamlConfiguration.loadConfiguration(staffmodeFile);
    }

    public void reloadAll() {
        config = YamlConfiguration.loadConfiguration(configFile);
        messages = YamlConfiguration.loadConfiguration(messagesFile);
        staffmode = YamlConfiguration.loadConfiguration(staffmodeFile);
    }

    private File saveDefault(String name) {
        File file = new File(plugin.getDataFolder(), name);
        if (!file.exists()) {
            // The false flag means an existing file, including one an admin edited, is never
            // overwritten. The returned File points into the data folder whether or not a copy
            // happened.
            plugin.saveResource(name, false);
        }
        return file;
    }

    /* ================= GETTERS ================= */

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public FileConfiguration getGuiConfig() {
        return config; // GUI settings live in config.yml
    }

    public FileConfiguration getStaffmodeConfig() {
        return staffmode;
    }

    /* ================= MESSAGE SYSTEM ================= */

    public String getMessage(String path) {

        // 1. config.yml override
        String msg = config.getString("overrides.messages." + path);

        // 2. messages.yml
        if (msg == null) {
            msg = messages.getString(path);
        }

        // The override lookup uses "overrides.messages." plus the path, so "vanish.on" first
        // checks overrides.messages.vanish.on. A path found in neither file yields a red "Missing
        // message" marker instead of null, so callers can always send the result.
        if (msg == null) {
            return "§c[Vanish-X] Missing message: " + path;
        }

        // %prefix% is substituted before colorizing, so color codes inside the prefix are
        // translated too. The built-in default applies only when messages.yml has no prefix key.
        String prefix = messages.getString("prefix", "&8[&bVanish-X&8] &7");
        msg = msg.replace("%prefix%", prefix);

        return ColorUtil.colorize(msg);
    }

    public String getMessage(String path, Object... placeholders) {

        String msg = getMessage(path);

        // Arguments are read as key/value pairs: ("%time%", 5, "%count%", 2) makes two
        // replacements. With three arguments the third is skipped, because i + 1 must be in range.
        // Replacement happens after colorizing, so color codes in the values are not translated.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            msg = msg.replace(
                    String.valueOf(placeholders[i]),
                    String.valueOf(placeholders[i + 1]));
        }

        return msg;
    }

    /* ================= BOOLEANS / STRINGS ================= */

    public boolean getBool(String path, boolean def) {
        // These plain lookups read only config.yml, never messages.yml or staffmode.yml.
        return config.getBoolean(path, def);
    }

    public String getString(String path, String def) {
        return config.getString(path, def);
    }
}
