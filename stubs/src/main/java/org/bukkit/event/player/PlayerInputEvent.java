// Stand-in for the Bukkit API: the keys a player holds changed.
package org.bukkit.event.player;

import org.bukkit.Input;
import org.bukkit.entity.Player;

public class PlayerInputEvent extends PlayerEvent {
    private final Input input;

    public PlayerInputEvent(Player player, Input input) { super(player); this.input = input; }

    public Input getInput() { return input; }
}
