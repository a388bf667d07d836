// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    private Component quitMessage;
    private final QuitReason quitReason;

    public PlayerQuitEvent(Player player, Component quitMessage, QuitReason quitReason) {
        super(player);
        this.quitMessage = quitMessage;
        this.quitReason = quitReason == null ? QuitReason.DISCONNECTED : quitReason;
    }

    public PlayerQuitEvent(Player who, String quitMessage) {
        this(who, quitMessage == null ? null : Component.text(quitMessage), QuitReason.DISCONNECTED);
    }

    public Component quitMessage() {
        return quitMessage;
    }

    /** The message as text; a message set as a string comes back unchanged. Null: no message. */
    public String getQuitMessage() {
        if (quitMessage == null) return null;
        StringBuilder text = new StringBuilder();
        ComponentFlattener.basic().flatten(quitMessage, text::append);
        return text.toString();
    }

    public void setQuitMessage(String quitMessage) {
        this.quitMessage = quitMessage == null ? null : Component.text(quitMessage);
    }

    public QuitReason getReason() {
        return quitReason;
    }

    public enum QuitReason {
        DISCONNECTED,
        KICKED,
        TIMED_OUT,
        ERRONEOUS_STATE
    }
}
