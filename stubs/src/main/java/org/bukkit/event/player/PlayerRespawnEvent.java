// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {

    /**
     * No setter here, unlike Bukkit, whose setRespawnLocation lets handlers change where the
     * player respawns.
     */
    private final Location respawnLocation;
    private final boolean isBedSpawn;
    private final boolean isAnchorSpawn;
    private final RespawnReason respawnReason;

    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn,
                              boolean isAnchorSpawn, RespawnReason respawnReason) {
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
        this.isBedSpawn = isBedSpawn;
        this.isAnchorSpawn = isAnchorSpawn;
        this.respawnReason = respawnReason;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public boolean isBedSpawn() {
        return isBedSpawn;
    }

    public boolean isAnchorSpawn() {
        return isAnchorSpawn;
    }

    public RespawnReason getRespawnReason() {
        return respawnReason;
    }

    public enum RespawnReason {
        DEATH,
        END_PORTAL,
        PLUGIN
    }
}
