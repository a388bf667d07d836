// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.ServerListPingEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** The stand-in server: players, one world, plug-ins, commands, scheduler and plug-in channels, in memory. */
public class StandinServer implements Server, ItemFactory {
    /** Every plug-in message sent out: channel, then bytes. */
    public final List<Map.Entry<String, byte[]>> sentPluginMessages = new ArrayList<>();
    private final File folder;
    private final StandinWorld world = new StandinWorld("world");
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final StandinPluginManager pluginManager = new StandinPluginManager(this);
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinMessenger messenger = new StandinMessenger();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final StandinConsoleSender console = new StandinConsoleSender(this);
    private final Logger logger = Logger.getLogger("Minecraft");
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final File opsFile;
    private final Set<String> ops = new HashSet<>();
    private PrintStream out;

    /** A server whose plug-ins keep their data under folder/plugins. */
    public StandinServer(File folder) {
        this.folder = folder;
        this.opsFile = new File(folder, "ops.txt");
        try {
            if (opsFile.exists()) ops.addAll(Files.readAllLines(opsFile.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(this);
        pluginManager.add(new PlaceholderApiPlugin(this));
    }

    /** Where players' messages and the console's are printed, colour codes stripped; null prints nothing. */
    public void setOut(PrintStream out) { this.out = out; }

    void print(String line) {
        if (out != null) out.println(ChatColor.stripColor(line));
    }

    /** Loads the plug-in whose plugin.yml the class loader serves, registers its commands and enables it. */
    public Plugin load(ClassLoader classLoader) throws Exception {
        JavaPlugin plugin = (JavaPlugin) pluginManager.load(classLoader, new File(folder, "plugins"));
        plugin.getDescription().getCommands().forEach((name, info) -> {
            PluginCommand cmd = new PluginCommand(name, plugin);
            Object aliases = info == null ? null : info.get("aliases");
            cmd.setAliases(aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(aliases.toString()));
            if (info != null) cmd.setUsage((String) info.get("usage")).setDescription((String) info.get("description"));
            register(plugin.getName(), cmd);
        });
        loaded.add(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Loads a plug-in jar. */
    public Plugin loadJar(File jar) throws Exception {
        return load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandinServer.class.getClassLoader()));
    }

    void register(String pluginName, PluginCommand cmd) {
        for (String label : cmd.getAliases()) commands.putIfAbsent(label.toLowerCase(Locale.ROOT), cmd);
        commands.put(cmd.getName().toLowerCase(Locale.ROOT), cmd);
        for (String label : new ArrayList<>(commands.keySet())) {
            if (commands.get(label) == cmd && !label.contains(":")) commands.put(pluginName.toLowerCase(Locale.ROOT) + ":" + label, cmd);
        }
    }

    /** Disables the plug-ins, last loaded first, and stops the scheduler. */
    public void stop() {
        for (int i = loaded.size() - 1; i >= 0; i--) pluginManager.disablePlugin(loaded.get(i));
        scheduler.shutdown();
        Bukkit.setServer(null);
    }

    /** Ops are kept in ops.txt, one name a line, across restarts. */
    void setOp(String name, boolean value) {
        if (value ? !ops.add(name) : !ops.remove(name)) return;
        try {
            folder.mkdirs();
            Files.write(opsFile.toPath(), ops);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lets ticks pass. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** A player joins (the same name keeps the same UUID); the join message is broadcast unless set to null. */
    public StandinPlayer join(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandinPlayer player = players.computeIfAbsent(uuid, id -> new StandinPlayer(this, id, name, world.getSpawnLocation()));
        player.setOp(ops.contains(name));
        player.online = true;
        world.entities.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) broadcastMessage(event.getJoinMessage());
        sendCommands(player);
        return player;
    }

    /** Sends a player the command labels that PlayerCommandSendEvent leaves: on joining, and when made op. */
    void sendCommands(StandinPlayer player) {
        List<String> labels = new ArrayList<>(commands.keySet());
        pluginManager.callEvent(new PlayerCommandSendEvent(player, labels));
        player.commandList = labels;
    }

    /** A player leaves; the quit message is broadcast unless set to null. */
    public void quit(Player player) {
        StandinPlayer p = (StandinPlayer) player;
        p.closeInventory();
        PlayerQuitEvent event = new PlayerQuitEvent(p, ChatColor.YELLOW + p.getName() + " left the game");
        pluginManager.callEvent(event);
        p.online = false;
        p.hidden.clear();
        world.entities.remove(p);
        if (event.getQuitMessage() != null) broadcastMessage(event.getQuitMessage());
    }

    /** A server-list ping: the count and names of the online players that the plug-ins leave in. */
    public ServerListPingEvent ping() {
        ServerListPingEvent event = new ServerListPingEvent("localhost", InetAddress.getLoopbackAddress(),
                Component.text("A Minecraft Server"), new ArrayList<>(getOnlinePlayers()), 20);
        pluginManager.callEvent(event);
        return event;
    }

    /** Runs a command line (no leading slash); an unknown one is answered as a server does. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand cmd = getPluginCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        cmd.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Completions of a typed buffer (no leading slash): the command's completer, then TabCompleteEvent. */
    public List<String> tabComplete(CommandSender sender, String buffer) {
        String[] parts = buffer.split(" ", -1);
        PluginCommand cmd = parts.length > 1 ? getPluginCommand(parts[0]) : null;
        List<String> completions = new ArrayList<>(cmd == null ? List.of() : cmd.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length)));
        TabCompleteEvent event = new TabCompleteEvent(sender, "/" + buffer, completions);
        pluginManager.callEvent(event);
        return event.isCancelled() ? List.of() : event.getCompletions();
    }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    @Override public String getName() { return "Paper"; }
    @Override public String getVersion() { return "git-Paper-standin (MC: 1.20.4)"; }
    @Override public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(p -> p.online).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        StandinPlayer p = players.get(id);
        return p != null && p.online ? p : null;
    }

    /** The online player of that name, or else the only one whose name starts with it. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        List<? extends Player> found = getOnlinePlayers().stream()
                .filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))).toList();
        // Two or more prefix matches give null here, whereas Bukkit returns the match whose name
        // is closest in length to the one given.
        return found.size() == 1 ? found.get(0) : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override public List<World> getWorlds() { return List.of(world); }
    /**
     * Matched case-sensitively here, unlike Bukkit, which looks worlds up by the lower-cased name.
     */
    @Override public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        for (Player p : online) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (" + size + ")");
        return new StandinInventory(owner, size, InventoryType.CHEST, title);
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        // AIR gets a meta here, unlike Bukkit, which returns null for AIR.
        return material == Material.PLAYER_HEAD ? new StandinSkullMeta() : new StandinItemMeta();
    }

    @Override public StandinScheduler getScheduler() { return scheduler; }
    @Override public StandinPluginManager getPluginManager() { return pluginManager; }
    @Override public StandinMessenger getMessenger() { return messenger; }
    /**
     * Always false here, rather than read from the server's settings.
     */
    @Override public boolean getOnlineMode() { return false; }
    @Override public StandinConsoleSender getConsoleSender() { return console; }
    @Override public ItemFactory getItemFactory() { return this; }
    @Override public Logger getLogger() { return logger; }

    /** Kept in sentPluginMessages and printed as [proxy] channel hex. */
    @Override
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        // An unregistered channel throws IllegalArgumentException here, where Bukkit throws
        // ChannelNotRegisteredException.
        if (!messenger.isOutgoingChannelRegistered(source, channel)) throw new IllegalArgumentException("Plugin " + source.getName() + " is not registered to send on " + channel);
        // The message is recorded once even with no player online, whereas Bukkit sends it through
        // each online player, so nothing goes out when none is online.
        sentPluginMessages.add(Map.entry(channel, message));
        print("[proxy] " + channel + " " + HexFormat.of().formatHex(message));
    }

    /**
     * Always an empty set here, whereas Bukkit lists the channels registered for incoming
     * messages.
     */
    @Override public Set<String> getListeningPluginChannels() { return new HashSet<>(); }

    public StandinWorld getWorld() { return world; }
    public File getFolder() { return folder; }
}
