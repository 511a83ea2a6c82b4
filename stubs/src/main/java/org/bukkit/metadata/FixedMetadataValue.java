// Stand-in for the Bukkit API: a metadata value set on a player or entity by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.java.JavaPlugin;

public class FixedMetadataValue {
    private final JavaPlugin owningPlugin;
    private final Object value;

    public FixedMetadataValue(JavaPlugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public JavaPlugin getOwningPlugin() { return owningPlugin; }
    public String asString() { return value == null ? "" : value.toString(); }
}
