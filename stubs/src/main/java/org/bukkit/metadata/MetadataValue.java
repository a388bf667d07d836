// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
    void invalidate();
}
