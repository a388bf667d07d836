// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    List<Player> getPlayers();
    List<Entity> getEntities();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Location getSpawnLocation();
    void playSound(Location location, Sound sound, float volume, float pitch);
}
