// Stand-in for the Paper server API: a player leaves the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** A player quitting. */
public class PlayerQuitEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;

    /** The player's quit. */
    public PlayerQuitEvent(Player player) {
        this.player = player;
    }

    /**
     * Bukkit's quit message is not kept.
     */
    public Player getPlayer() { return player; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
