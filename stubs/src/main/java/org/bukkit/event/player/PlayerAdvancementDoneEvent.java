// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;

/** An advancement completed; message is what goes to everyone, null for nothing. */
public class PlayerAdvancementDoneEvent extends PlayerEvent {

    private final Advancement advancement;
    private Component message;

    public PlayerAdvancementDoneEvent(Player who, Advancement advancement, Component message) {
        super(who);
        this.advancement = advancement;
        this.message = message;
    }

    public Advancement getAdvancement() {
        return advancement;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        this.message = message;
    }
}
