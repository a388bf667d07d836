// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.event.inventory;

/** SINGLE: one item per slot (right button); EVEN: the cursor split evenly (left button). */
public enum DragType {
    SINGLE,
    EVEN
}
