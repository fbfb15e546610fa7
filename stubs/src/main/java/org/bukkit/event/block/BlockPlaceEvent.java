/*
 * Stand-in for org.bukkit.event.block.BlockPlaceEvent of the Paper server API.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Lacks Bukkit's item in hand, hand, replaced block state and canBuild flag.
 */
public class BlockPlaceEvent extends Event implements Cancellable {
    private final Block blockPlaced;
    private final Block blockAgainst;
    private final Player player;

    public BlockPlaceEvent(Block blockPlaced, Block blockAgainst, Player player) {
        this.blockPlaced = blockPlaced;
        this.blockAgainst = blockAgainst;
        this.player = player;
    }

    public Block getBlockPlaced() {
        return blockPlaced;
    }

    public Block getBlockAgainst() {
        return blockAgainst;
    }

    public Player getPlayer() {
        return player;
    }
}
