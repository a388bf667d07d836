// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    @Deprecated
    String getOwner();
    boolean hasOwner();
    @Deprecated
    boolean setOwner(String owner);
    OfflinePlayer getOwningPlayer();
    boolean setOwningPlayer(OfflinePlayer owner);
    @Override
    SkullMeta clone();
}
