/*
 * Declares the visibility, observer-lookup, inventory-opening and fake-equipment operations;
 * BaseAdapter implements them with plain Bukkit calls and leaves fake equipment as a no-op.
 */
package me.ug88.vanishX.version;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public interface VersionAdapter {

    void hidePlayer(Player observer, Player target);
    void showPlayer(Player observer, Player target);
    Collection<? extends Player> getObservers(Player target);
    void openInventorySilent(Player player, Inventory inventory);
    void sendFakeEquipment(Player observer, Player target);
    void refreshVisibility(Player player);
}
