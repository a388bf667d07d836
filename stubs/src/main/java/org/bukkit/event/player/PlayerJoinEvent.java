// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    private Component joinMessage;

    public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        this(playerJoined, joinMessage == null ? null : Component.text(joinMessage));
    }

    public Component joinMessage() {
        return joinMessage;
    }

    /** The message as text; a message set as a string comes back unchanged. Null: no message. */
    public String getJoinMessage() {
        if (joinMessage == null) return null;
        StringBuilder text = new StringBuilder();
        ComponentFlattener.basic().flatten(joinMessage, text::append);
        return text.toString();
    }

    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage == null ? null : Component.text(joinMessage);
    }
}
