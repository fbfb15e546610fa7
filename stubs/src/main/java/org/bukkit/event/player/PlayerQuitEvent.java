/*
 * Stand-in for org.bukkit.event.player.PlayerQuitEvent of the Paper server API.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
