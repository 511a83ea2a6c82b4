// Stand-in for the Bukkit API: the meta of a player head, naming whose head it is.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.entity.Player;

public class SkullMeta extends ItemMeta {
    private Player owningPlayer;

    public Player getOwningPlayer() { return owningPlayer; }

    public boolean setOwningPlayer(Player owner) { owningPlayer = owner; return true; }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(((SkullMeta) o).owningPlayer, owningPlayer);
    }

    @Override
    public int hashCode() { return super.hashCode(); }
}
