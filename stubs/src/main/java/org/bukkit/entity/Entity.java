// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.util.Vector;

/**
 * Declares only a small part of Bukkit's Entity; remove() and getType(), for example, are absent
 * here.
 */
public interface Entity extends Metadatable, CommandSender {
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    List<Entity> getNearbyEntities(double x, double y, double z);
    int getEntityId();
    UUID getUniqueId();
    Vector getVelocity();
    void setVelocity(Vector velocity);
    boolean isInvulnerable();
    void setInvulnerable(boolean flag);
    boolean isSilent();
    void setSilent(boolean flag);
}
