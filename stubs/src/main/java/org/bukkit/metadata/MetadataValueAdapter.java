// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public abstract class MetadataValueAdapter implements MetadataValue {
    private final Plugin owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) { this.owningPlugin = owningPlugin; }

    @Override
    public Plugin getOwningPlugin() { return owningPlugin; }

    @Override
    public boolean asBoolean() {
        Object v = value();
        // Nonzero numbers give false here, as "1" is parsed; Bukkit treats them as true.
        return v instanceof Boolean b ? b : v != null && Boolean.parseBoolean(v.toString());
    }

    @Override
    public String asString() {
        Object v = value();
        return v == null ? "" : v.toString();
    }
}
