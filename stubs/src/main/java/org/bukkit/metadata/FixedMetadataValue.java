// Part of the stand-in Paper 1.20.4 server (stubs/, see README): not the real API.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue extends MetadataValueAdapter {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        super(owningPlugin);
        this.value = value;
    }

    @Override
    public Object value() { return value; }

    @Override
    public void invalidate() {}
}
