/*
 * Exposes vanish state to PlaceholderAPI under the "vanishx" identifier, answering each request by
 * reading the plugin's VanishCore. Requests cover the viewer's own flags, server-wide counts, a
 * list of vanished names, and a dynamic permission check.
 */
package me.ug88.vanishX.hooks;

import java.util.stream.Collectors;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.core.VanishCore;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlaceholderHook extends PlaceholderExpansion {

    private final VanishX plugin;

    public PlaceholderHook(VanishX plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "vanishx";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps this expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        // Without a player context every placeholder, the server-wide counts included, renders as
        // an empty string.
        if (player == null) return "";

        VanishCore core = plugin.getVanishCore();

        // Only the switch key is lowercased; the default branch still uses the raw params, so the
        // has_permission_ prefix is case-sensitive and the node keeps its case.
        return switch (params.toLowerCase()) {
            case "vanished" -> String.valueOf(core.isVanished(player));
            case "staffmode" -> String.valueOf(core.isStaffMode(player));
            case "vanished_count" -> String.valueOf(core.getVanishedPlayers().size());
            // Counts online players who are not vanished, e.g. 10 online with 3 vanished gives
            // "7".
            case "visible_count" -> String.valueOf(Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !core.isVanished(p)).count());
            case "staff_count" -> String.valueOf(core.getStaffModePlayers().size());
            case "can_see_vanished" -> String.valueOf(player.hasPermission("vanishx.see"));
            // Staff mode is checked first, so a player both in staff mode and vanished shows
            // "Staff Mode".
            case "status" -> core.isStaffMode(player) ? "Staff Mode" :
                    core.isVanished(player) ? "Vanished" : "Visible";
            case "vanished_list" -> {
                String list = core.getVanishedPlayers().stream()
                    .map(uuid -> {
                        Player p = Bukkit.getPlayer(uuid);
                        // Vanished UUIDs whose player is not online appear as "Unknown".
                        return p != null ? p.getName() : "Unknown";
                    })
                    .collect(Collectors.joining(", "));
                yield list.isEmpty() ? "None" : list;
            }
            default -> {
                // Dynamic: has_permission_<node>
                if (params.startsWith("has_permission_")) {
                    // For example "has_permission_vanishx.see" checks the node "vanishx.see".
                    String perm = params.substring("has_permission_".length());
                    yield player.hasPermission(perm) ? "Yes" : "No";
                }
                // Null marks the placeholder as unknown to PlaceholderAPI.
                yield null;
            }
        };
    }
}
