// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the one running server. */
public final class Bukkit {
    /**
     * Each call of setServer replaces this without any check, unlike Bukkit, whose setServer
     * throws UnsupportedOperationException once a server has already been set.
     */
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /** The stand-in sets the server at each start and clears it at stop. */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static String getName() { return server.getName(); }
    public static String getVersion() { return server.getVersion(); }
    public static String getBukkitVersion() { return server.getBukkitVersion(); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return server.createInventory(owner, size, title); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static boolean getOnlineMode() { return server.getOnlineMode(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
    public static Logger getLogger() { return server.getLogger(); }
}
