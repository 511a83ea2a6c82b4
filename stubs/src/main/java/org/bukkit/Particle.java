// Stand-in for the Bukkit API: particle kinds the plug-in spawns.
package org.bukkit;

public enum Particle { TOTEM_OF_UNDYING, EXPLOSION }
