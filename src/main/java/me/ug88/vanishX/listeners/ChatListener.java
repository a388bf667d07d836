/*
 * Turns chat from vanished players into a private channel: the public message is cancelled and a
 * formatted copy goes only to vanished players and those with a permission bypass, optionally
 * logged to the console.
 */
package me.ug88.vanishX.listeners;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;
import me.ug88.vanishX.utils.ColorUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    private final VanishX plugin;
    private final VanishCore core;

    public ChatListener(VanishX plugin, VanishCore core) {
        this.plugin = plugin;
        this.core = core;
    }

    /**
     * LOWEST priority runs first, so later handlers see the event already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // All three gates must pass: the sender is vanished, the feature is enabled in config
        // (default true), and the sender's own toggle is on.
        if (!core.isVanished(player)) return;
        if (!plugin.getConfigManager().getBool("vanish-chat.enabled", true)) return;
        if (!core.isVanishChatEnabled(player.getUniqueId())) return;

        event.setCancelled(true);

        String format = plugin.getConfigManager().getMessages()
                .getString("vanish-chat.format", "&8[&bVanish Chat&8] &e%player%&7: &f%message%");
        // Placeholders are replaced before ColorUtil.colorize, so the whole string, the player's
        // message text included, goes through it.
        String msg = ColorUtil.colorize(format
                .replace("%player%", player.getName())
                .replace("%message%", event.getMessage()));

        // The sender is vanished, so they receive their own copy too.
        for (Player online : plugin.getServer().getOnlinePlayers()) {
            if (core.isVanished(online) || core.hasPermissionBypass(online)) {
                online.sendMessage(msg);
            }
        }

        if (plugin.getConfigManager().getBool("vanish-chat.log-to-console", true)) {
            plugin.getLogger().info("[VanishChat] " + player.getName() + ": " + event.getMessage());
        }
    }
}
