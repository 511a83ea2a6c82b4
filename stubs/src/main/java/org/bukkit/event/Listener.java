// Stand-in for the Bukkit API: what a plug-in implements to receive events.
package org.bukkit.event;

public interface Listener { }
