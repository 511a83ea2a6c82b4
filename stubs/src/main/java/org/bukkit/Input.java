// Stand-in for the Bukkit API: the movement keys a player holds.
package org.bukkit;

public class Input {
    private final boolean forward;

    public Input(boolean forward) { this.forward = forward; }

    public boolean isForward() { return forward; }
}
