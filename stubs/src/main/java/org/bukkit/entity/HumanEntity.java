// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Declares only part of Bukkit's HumanEntity; setCooldown and getMainHand, for example, are absent
 * here.
 */
public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();
    Inventory getEnderChest();
    GameMode getGameMode();
    void setGameMode(GameMode mode);
    InventoryView getOpenInventory();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    ItemStack getItemOnCursor();
    void setItemOnCursor(ItemStack item);
    int getFoodLevel();
    void setFoodLevel(int value);
    float getSaturation();
    void setSaturation(float value);
    float getExhaustion();
    void setExhaustion(float value);
}
