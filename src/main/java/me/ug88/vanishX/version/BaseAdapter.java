/*
 * Controls which online players can see a given player on a Bukkit server. hidePlayer and
 * showPlayer use the overload that takes the plugin when VersionUtil reports it exists, and the
 * older overload otherwise. refreshVisibility walks all online players except the target itself.
 * For each one it asks the plugin's vanish core whether that observer may see the target, then
 * routes to showPlayer or hidePlayer.
 */
package me.ug88.vanishX.version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.ug88.vanishX.VanishX;
import me.ug88.vanishX.utils.VersionUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class BaseAdapter implements VersionAdapter {

    private final VanishX plugin;

    public BaseAdapter(VanishX plugin) {
        this.plugin = plugin;
    }

    @Override
    public void hidePlayer(Player observer, Player target) {
        // Any exception from either overload is discarded, so a failed call leaves visibility as
        // it was and reports nothing to the caller.
        try {
            if (VersionUtil.hasPluginHidePlayer()) {
                observer.hidePlayer(plugin, target);
            } else {
                observer.hidePlayer(target);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void showPlayer(Player observer, Player target) {
        try {
            if (VersionUtil.hasPluginHidePlayer()) {
                observer.showPlayer(plugin, target);
            } else {
                observer.showPlayer(target);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public Collection<? extends Player> getObservers(Player target) {
        // Builds a fresh list on each call, holding every online player for whom canSee(target) is
        // currently true.
        List<Player> observers = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.canSee(target)) {
                observers.add(p);
            }
        }
        return observers;
    }

    @Override
    public void openInventorySilent(Player player, Inventory inventory) {
        player.openInventory(inventory);
    }

    @Override
    public void sendFakeEquipment(Player observer, Player target) {
        // Not implemented for base adapter
    }

    @Override
    public void refreshVisibility(Player player) {
        for (Player observer : Bukkit.getOnlinePlayers()) {
            // The player's visibility to itself is never changed.
            if (observer.equals(player)) continue;

            if (plugin.getVanishCore().canSee(observer, player)) {
                showPlayer(observer, player);
            } else {
                hidePlayer(observer, player);
            }
        }
    }
}
