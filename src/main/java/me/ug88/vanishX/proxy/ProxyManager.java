/*
 * Exchanges vanish, staff-mode and global-vanish state changes over two plugin messaging channels,
 * one named for BungeeCord and one for Velocity. Outgoing changes come in through the VanishAPI
 * listener callbacks or the sync methods. createMessage encodes them with the sync key first, and
 * each is sent asynchronously on every channel that registered. An incoming message on either
 * channel must carry the same key; it is then decoded in the same field order and applied to
 * VanishCore. Channels are registered once, in the constructor, while isEnabled rereads config on
 * every call.
 */
package me.ug88.vanishX.proxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.api.VanishAPI;
import me.ug88.vanishX.core.VanishCore;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ProxyManager implements PluginMessageListener, VanishAPI.VanishListener {
    
    private final VanishX plugin;
    
    /**
     * Every outgoing payload is written identically to each registered channel, and incoming
     * messages are acted on only from these two.
     */
    private static final String CHANNEL_BUNGEE = "vanishx:sync";
    private static final String CHANNEL_VELOCITY = "vanishx:vsync";
    
    /**
     * Each flag is set only when registration on that channel succeeded. The flags decide where
     * sendMessage writes and what cleanup unregisters, and both stay false if proxy.enabled was
     * false at construction.
     */
    private boolean bungeeRegistered = false;
    private boolean velocityRegistered = false;
    
    public ProxyManager(VanishX plugin) {
        this.plugin = plugin;
        
        // The option is checked only here for registration, so turning it on later registers
        // nothing: isEnabled would then pass, but both flags stay false and no channel is written.
        if (plugin.getConfigManager().getBool("proxy.enabled", false)) {
            registerChannels();
        }
    }
    
    /**
     * Each channel gets its own try, so a failure on one still lets the other be registered and
     * used.
     */
    private void registerChannels() {
        try {
            plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_BUNGEE);
            plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_BUNGEE, this);
            bungeeRegistered = true;
            plugin.getLogger().info("BungeeCord proxy channel registered");
        } catch (Exception e) {
            plugin.getLogger().warning("Could not register BungeeCord channel: " + e.getMessage());
        }
        
        try {
            plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_VELOCITY);
            plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_VELOCITY, this);
            velocityRegistered = true;
            plugin.getLogger().info("Velocity proxy channel registered");
        } catch (Exception e) {
            plugin.getLogger().warning("Could not register Velocity channel: " + e.getMessage());
        }
    }
    
    /**
     * Returns without sending when proxy.enabled is currently false, since isEnabled reads it
     * fresh on each call.
     */
    public void syncVanish(Player player, boolean vanished) {
        if (!isEnabled()) return;
        sendMessage("VANISH", player.getUniqueId(), vanished);
    }
    
    public void syncStaffMode(Player player, boolean staffMode) {
        if (!isEnabled()) return;
        sendMessage("STAFF_MODE", player.getUniqueId(), staffMode);
    }
    
    public void syncGlobalVanish(Player player, boolean global) {
        if (!isEnabled()) return;
        sendMessage("GLOBAL_VANISH", player.getUniqueId(), global);
    }

    /**
     * The payload is built on the calling thread and the send runs in an async task. Any exception
     * during sending is swallowed, so a failed send leaves no log entry.
     */
    private void sendMessage(String type, UUID uuid, boolean state) {
        byte[] data = createMessage(type, uuid, state);
        // An empty array comes only from createMessage's IOException branch, so in that case
        // nothing is sent.
        if (data.length == 0) return;

        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                if (bungeeRegistered) {
                    plugin.getServer().sendPluginMessage(plugin, CHANNEL_BUNGEE, data);
                }
                if (velocityRegistered) {
                    plugin.getServer().sendPluginMessage(plugin, CHANNEL_VELOCITY, data);
                }
            } catch (Exception ignored) {
            }
        });
    }
    
    /**
     * Fields are written in this order: the key and the type as writeUTF strings (a two-byte
     * length, then the bytes), the UUID as its most and then least significant long, and the state
     * as one byte. With type VANISH and an ASCII key of k characters that is 2+k + 2+6 + 16 + 1 =
     * 27+k bytes. onPluginMessageReceived reads the same order, so the two must change together.
     */
    private byte[] createMessage(String type, UUID uuid, boolean state) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            
            // The key is read from config for each message, so a reload applies from the next
            // send.
            String key = plugin.getConfigManager().getString("proxy.sync-key", "");
            dos.writeUTF(key);
            dos.writeUTF(type);
            dos.writeLong(uuid.getMostSignificantBits());
            dos.writeLong(uuid.getLeastSignificantBits());
            dos.writeBoolean(state);
            dos.flush();
            
            return baos.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
    
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // This instance is registered as the incoming listener on both channels, and this guard
        // lets only those two names through.
        if (!channel.equals(CHANNEL_BUNGEE) && !channel.equals(CHANNEL_VELOCITY)) {
            return;
        }
        
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(message));
            
            // The key is the first field, so a mismatch is rejected before any other field is
            // decoded.
            String receivedKey = dis.readUTF();
            String localKey = plugin.getConfigManager().getString("proxy.sync-key", "");
            
            // Without a key of its own, the server accepts no message.
            if (localKey.isEmpty() || !receivedKey.equals(localKey)) {
                plugin.getLogger().warning("Blocked unauthorized proxy message! Keys do not match.");
                return;
            }
            // The remaining fields are read in createMessage's order. A message cut short throws
            // EOFException, which is an IOException and ends in the warning below.
            String type = dis.readUTF();
            UUID uuid = new UUID(dis.readLong(), dis.readLong());
            boolean state = dis.readBoolean();
            
            VanishCore core = plugin.getVanishCore();
            // A type string that matches no case is dropped without a log entry.
            switch (type) {
                case "VANISH": core.setVanished(uuid, state); break;
                case "STAFF_MODE": core.setStaffMode(uuid, state); break;
                case "GLOBAL_VANISH": core.setGlobalVanish(uuid, state); break;
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to process proxy message: " + e.getMessage());
        }
    }
    

    
    /**
     * Config is read on each call rather than cached, so this reflects reloads but says nothing
     * about which channels registered.
     */
    public boolean isEnabled() {
        return plugin.getConfigManager().getBool("proxy.enabled", false);
    }
    
    /**
     * Unregisters only the channels whose flags were set, and ignores any exception.
     */
    public void cleanup() {
        try {
            if (bungeeRegistered) {
                plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, CHANNEL_BUNGEE);
                plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, CHANNEL_BUNGEE);
            }
            if (velocityRegistered) {
                plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, CHANNEL_VELOCITY);
                plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, CHANNEL_VELOCITY);
            }
        } catch (Exception ignored) {}
    }

    /**
     * A vanish change is forwarded only for a player who is online and has global vanish set in
     * VanishCore; otherwise nothing is sent.
     */
    @Override
    public void onVanishToggle(UUID uuid, boolean vanished) {
        if (!isEnabled()) return;
        Player p = plugin.getServer().getPlayer(uuid);
        if (p != null && plugin.getVanishCore().isGlobalVanish(uuid)) {
            syncVanish(p, vanished);
        }
    }

    /**
     * Staff mode is forwarded for any online player, with no global-vanish check.
     */
    @Override
    public void onStaffModeToggle(UUID uuid, boolean staffMode) {
        if (!isEnabled()) return;
        Player p = plugin.getServer().getPlayer(uuid);
        if (p != null) {
            syncStaffMode(p, staffMode);
        }
    }
}
