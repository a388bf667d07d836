// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit;

/** The sounds the plug-in names. */
public enum Sound {
    BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE, BLOCK_ENDER_CHEST_OPEN, ENTITY_VILLAGER_NO, UI_BUTTON_CLICK
}
