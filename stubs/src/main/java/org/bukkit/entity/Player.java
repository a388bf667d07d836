// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageRecipient;

/**
 * Declares only part of Bukkit's Player; sendTitle, kickPlayer and getAddress, for example, are
 * absent here.
 */
public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();
    String getPlayerListName();
    void setPlayerListName(String name);
    void chat(String msg);
    boolean performCommand(String command);
    boolean isSneaking();
    void setSneaking(boolean sneak);
    void playSound(Location location, Sound sound, float volume, float pitch);
    @Deprecated
    void sendBlockChange(Location loc, Material material, byte data);
    void sendBlockChange(Location loc, BlockData block);
    int getTotalExperience();
    void setTotalExperience(int exp);
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean value);
    boolean isSleepingIgnored();
    void setSleepingIgnored(boolean isSleeping);
    @Deprecated
    void hidePlayer(Player player);
    void hidePlayer(Plugin plugin, Player player);
    @Deprecated
    void showPlayer(Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    void updateInventory();
    Entity getSpectatorTarget();
    void setSpectatorTarget(Entity entity);
}
