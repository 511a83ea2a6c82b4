// Stand-in for the Bukkit API: the attributes the plug-in reads and sets.
package org.bukkit.attribute;

public enum Attribute { MAX_HEALTH, MOVEMENT_SPEED }
