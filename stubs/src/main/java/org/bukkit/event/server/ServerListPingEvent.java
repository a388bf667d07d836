// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.server;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

/**
 * A server-list ping. It lists the given players; removing one through iterator() takes it out of
 * the list and the count that the pinging client is sent. The constructor taking the player list is
 * the stand-in server's own (in Paper the server subclasses the event to provide iterator()).
 */
public class ServerListPingEvent extends ServerEvent implements Iterable<Player> {

    private final String hostname;
    private final InetAddress address;
    private final Component motd;
    private final int maxPlayers;
    private final List<Player> players;

    public ServerListPingEvent(String hostname, InetAddress address, Component motd, List<Player> players,
                               int maxPlayers) {
        super(true);
        this.hostname = hostname;
        this.address = address;
        this.motd = motd;
        this.players = new ArrayList<>(players);
        this.maxPlayers = maxPlayers;
    }

    public String getHostname() {
        return hostname;
    }

    public InetAddress getAddress() {
        return address;
    }

    public Component motd() {
        return motd;
    }

    /** The number of players that will be reported: those still in the list. */
    public int getNumPlayers() {
        return players.size();
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    @Override
    public Iterator<Player> iterator() {
        return players.iterator();
    }
}
