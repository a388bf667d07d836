/*
 * Bootstraps the vanish plugin. On enable it loads the YAML files, builds and initializes the core
 * vanish state, and publishes the core through the static VanishProvider. It then constructs each
 * feature around that core and registers them as Bukkit listeners, along with the vanish command
 * executor. The order matters: configuration is loaded before any manager exists, and the core is
 * initialized before any feature receives it. A repeating task re-applies visibility through the
 * core. On disable the core persists its state, staff mode and proxy clean up, and the provider is
 * cleared, while other classes reach the shared components through the static instance and its
 * getters.
 */
package me.ug88.vanishX;

import me.ug88.vanishX.api.VanishProvider;
import me.ug88.vanishX.commands.VanishCommand;
import me.ug88.vanishX.config.ConfigManager;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.features.AntiDetectionFeature;
import me.ug88.vanishX.features.SilentContainerFeature;
import me.ug88.vanishX.features.StaffModeFeature;
import me.ug88.vanishX.features.StaffTools;
import me.ug88.vanishX.features.VanishGUI;
import me.ug88.vanishX.hooks.PlaceholderHook;
import me.ug88.vanishX.listeners.ChatListener;
import me.ug88.vanishX.listeners.PlayerListener;
import me.ug88.vanishX.managers.SettingsManager;
import me.ug88.vanishX.managers.StaffDataManager;
import me.ug88.vanishX.packets.PacketManager;
import me.ug88.vanishX.proxy.ProxyManager;
import me.ug88.vanishX.utils.UpdateChecker;
import me.ug88.vanishX.utils.VersionUtil;
import me.ug88.vanishX.version.BaseAdapter;
import me.ug88.vanishX.version.VersionAdapter;

import org.bstats.bukkit.Metrics;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class VanishX extends JavaPlugin {

    /**
     * Assigned at the start of onEnable and not reset anywhere here, so getInstance returns null
     * only before the first enable.
     */
    private static VanishX instance;
    private ConfigManager configManager;
    private VanishCore vanishCore;
    private SettingsManager settingsManager;
    private StaffDataManager staffDataManager;
    private ProxyManager proxyManager;
    private AntiDetectionFeature antiDetection;
    private StaffModeFeature staffModeFeature;
    private StaffTools staffTools;
    private VanishGUI vanishGUI;
    private PacketManager packetManager;
    private SilentContainerFeature silentContainerFeature;
    private VersionAdapter versionAdapter;

    // ================= ENABLE =================
    @Override
    public void onEnable() {

        // Assigned before anything else so components built below that call getInstance get this
        // plugin rather than null.
        instance = this;

        // loadAll must finish before the managers are built and before checkUpdates runs, because
        // ConfigManager's fields are null until it does and getBool or getMessage would fail on
        // them.
        configManager = new ConfigManager(this);
        configManager.loadAll();
        this.settingsManager = new SettingsManager(this);
        this.staffDataManager = new StaffDataManager(this);

        vanishCore = new VanishCore(this);
        // The core is initialized before it is handed to the API provider and the features, so
        // they all start from a ready core.
        vanishCore.initialize();

        // Periodic visibility refresh
        getServer().getScheduler().runTaskTimer(this, () -> {
            if (vanishCore != null) {
                vanishCore.refreshAllVisibility();
            }
        }, 100L, 100L); // Every 5 seconds

        // Published before the features are built, so VanishProvider calls made while constructing
        // them reach the live core; onDisable sets it back to null.
        VanishProvider.setAPI(vanishCore);
        this.versionAdapter = new BaseAdapter(this);

        proxyManager = new ProxyManager(this);
        // registerListener takes a VanishAPI.VanishListener, so the proxy manager receives the
        // core's vanish and staff-mode toggle callbacks.
        vanishCore.registerListener(proxyManager);

        antiDetection = new AntiDetectionFeature(this, vanishCore);
        staffModeFeature = new StaffModeFeature(this, vanishCore);
        staffTools = new StaffTools(this, vanishCore);
        vanishGUI = new VanishGUI(this, vanishCore);
        silentContainerFeature = new SilentContainerFeature(this, vanishCore);

        // ProtocolLib is optional. Without it packetManager stays null, isProtocolLibEnabled
        // returns false, and callers of getPacketManager must handle null.
        if (getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
            packetManager = new PacketManager(this, vanishCore);
        } else {
            getLogger().warning("⚠ ProtocolLib not found! Advanced packet protection disabled.");
        }

        VanishCommand cmd = new VanishCommand(this, vanishCore);
        // getCommand returns null when "vanish" is not declared in plugin.yml, in which case the
        // command is left without an executor. One instance serves as both executor and tab
        // completer.
        PluginCommand vanishCmd = getCommand("vanish");
        if (vanishCmd != null) {
            vanishCmd.setExecutor(cmd);
            vanishCmd.setTabCompleter(cmd);
        }

        PluginManager pm = getServer().getPluginManager();
        // The listeners registered here are the same instances kept in the fields above, so the
        // getters return exactly the objects receiving events.
        pm.registerEvents(new PlayerListener(this, vanishCore), this);
        pm.registerEvents(new ChatListener(this, vanishCore), this);
        pm.registerEvents(antiDetection, this);
        pm.registerEvents(staffModeFeature, this);
        pm.registerEvents(staffTools, this);
        pm.registerEvents(vanishGUI, this);
        pm.registerEvents(silentContainerFeature, this);

        setupPlaceholderAPI();
        setupMetrics();
        checkUpdates();

        ConsoleCommandSender console = getServer().getConsoleSender();
        String prefix = "§3[Vanish-X] ";
        console.sendMessage(prefix + "§b");
        console.sendMessage(prefix + "§b");
        console.sendMessage(prefix + "§3  __      __   _     _   _  ___  ___       _      __   __ ");
        console.sendMessage(prefix + "§3  \\ \\    /  / / \\   | \\ | ||_ _||__  || | | |     \\ \\ / / ");
        console.sendMessage(prefix + "§3   \\ \\  /  / / _ \\  |  \\| | | | \\___ \\| |_| |  __   \\  /  ");
        console.sendMessage(prefix + "§3    \\ \\ / / / ___ \\ | |\\  | | |  ___) |  _  | |__|  /   \\ ");
        console.sendMessage(prefix + "§3     \\__//_/     \\_\\|_| \\_||___||____/|_| |_|      /_/ \\_\\ ");
        console.sendMessage(prefix + "§3                                              §7PRO v"
                + getDescription().getVersion());
        console.sendMessage(prefix + "§3                                              §7by §fExampleDev (EXD)");
        console.sendMessage(prefix + "§7");
        console.sendMessage(prefix + "§8  ✦ §fPlatform: §b" + getServer().getName() + " " + getServer().getVersion());
        console.sendMessage(prefix + "§8  ✦ §fMC Version: §b" + VersionUtil.getMajorVersion() + "."
                + VersionUtil.getMinorVersion() + " §7(" + VersionUtil.getVersionRange() + ")");
        console.sendMessage(prefix + "§8  ✦ §fStaff Tools: §aREADY");
        console.sendMessage(prefix + "§8  ✦ §fPacket Layer: §aACTIVE");
        // The proxy line is printed only when the proxy manager reports itself enabled.
        if (proxyManager.isEnabled()) {
            console.sendMessage(prefix + "§8  ✦ §fProxy Sync: §aCONNECTED");
        }
        console.sendMessage("");
    }

    /**
     * Holds the last version string the update checker delivered. It stays null if update checks
     * are disabled or until the callback has run.
     */
    private String latestVersion = null;

    private void checkUpdates() {
        // Checks are on by default and skipped only when settings.check-updates is explicitly
        // false.
        if (!configManager.getBool("settings.check-updates", true))
            return;

        UpdateChecker checker = new UpdateChecker(this);
        checker.getVersion(version -> {
            this.latestVersion = version;
            // The notice appears only when the reported version differs, ignoring case, from the
            // plugin.yml version and is not the literal "PRO-STABLE". For example, running 1.2.0
            // with a report of 1.3.0 prints two lines, while a report of "1.2.0" or "PRO-STABLE"
            // prints nothing. The version is stored either way.
            if (!this.getDescription().getVersion().equalsIgnoreCase(version) && !version.equals("PRO-STABLE")) {
                getServer().getConsoleSender()
                        .sendMessage("§3[Vanish-X] §8[§c!§8] §fUpdated version found: §b" + version);
                getServer().getConsoleSender()
                        .sendMessage("§3[Vanish-X] §8[§c!§8] §fGet it at: §bhttps://modrinth.com/plugin/vanish-x");
            }
        });
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    // ================= DISABLE =================
    @Override
    public void onDisable() {

        // Each step is null-checked because Bukkit calls onDisable even after an onEnable that
        // threw partway, which leaves later fields unset. State is saved before staff mode and
        // proxy cleanup run.
        if (vanishCore != null) {
            vanishCore.savePersisted();
        }

        if (staffModeFeature != null) {
            staffModeFeature.cleanup();
        }

        if (proxyManager != null) {
            proxyManager.cleanup();
        }

        // With the provider cleared, VanishProvider's static helpers return false or an empty set,
        // or do nothing.
        VanishProvider.setAPI(null);
        getLogger().info("Vanish-X disabled.");
    }

    // ================= PAPI =================
    private void setupPlaceholderAPI() {
        // The hook is built only when PlaceholderAPI is installed. Any exception during
        // registration is logged as a warning instead of aborting enable.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                new PlaceholderHook(this).register();
                getLogger().info("PlaceholderAPI hook registered");
            } catch (Exception e) {
                getLogger().warning("Failed to hook PlaceholderAPI: " + e.getMessage());
            }
        }
    }

    private void setupMetrics() {
        try {
            // Any exception from starting metrics is swallowed, so enable continues without it.
            new Metrics(this, 18947);
        } catch (Exception e) {
            // Metrics failed to start
        }
    }

    // ================= GETTERS =================
    public static VanishX getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }

    public StaffDataManager getStaffDataManager() {
        return staffDataManager;
    }

    public SilentContainerFeature getSilentContainerFeature() {
        return silentContainerFeature;
    }

    public VanishCore getVanishCore() {
        return vanishCore;
    }

    public ProxyManager getProxyManager() {
        return proxyManager;
    }

    public AntiDetectionFeature getAntiDetection() {
        return antiDetection;
    }

    public StaffModeFeature getStaffModeFeature() {
        return staffModeFeature;
    }

    public StaffTools getStaffTools() {
        return staffTools;
    }

    public VanishGUI getVanishGUI() {
        return vanishGUI;
    }

    public VersionAdapter getVersionAdapter() {
        return versionAdapter;
    }

    /**
     * True only if ProtocolLib was present when the plugin enabled; the result does not change
     * afterwards.
     */
    public boolean isProtocolLibEnabled() {
        return packetManager != null;
    }

    public PacketManager getPacketManager() {
        return packetManager;
    }
}
