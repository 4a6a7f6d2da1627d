package com.priravo.api.events;

import com.priravo.models.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Event fired when a player is about to claim a chunk, before the claim is
 * stored or paid for.
 *
 * <h3>Usage example:</h3>
 * <pre>{@code
 * @EventHandler
 * public void onClaimCreate(ClaimCreateEvent event) {
 *     if (event.getClaim().getChunkX() == 0) event.setCancelled(true);
 * }
 * }</pre>
 */
public class ClaimCreateEvent extends Event implements Cancellable {

    /**
     * Static, as Bukkit requires, so getHandlers and getHandlerList return the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Both fields are final, so listeners see the same player and claim for the whole dispatch.
     */
    private final Player player;
    private final Claim claim;
    /**
     * A cancelled event stops the claim: nothing is stored and nothing is charged.
     */
    private boolean cancelled;

    /**
     * Creates a new claim create event.
     *
     * @param player the player claiming the chunk
     * @param claim  the claim that will be stored unless the event is cancelled
     */
    public ClaimCreateEvent(Player player, Claim claim) {
        // Neither argument is checked for null.
        this.player = player;
        this.claim = claim;
    }

    /**
     * Returns the player claiming the chunk.
     *
     * @return the player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Returns the claim about to be stored.
     *
     * @return the new {@link Claim}
     */
    public Claim getClaim() {
        return claim;
    }

    // ──────────────────────────────────────────────
    //  Cancellable
    // ──────────────────────────────────────────────

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Last write wins: a later listener can pass false to undo an earlier listener's cancel.
     */
    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    // ──────────────────────────────────────────────
    //  Required boilerplate
    // ──────────────────────────────────────────────

    @NotNull
    @Override
    public HandlerList getHandlers() {
        // Must return the same static list as getHandlerList, or Bukkit registers listeners on one
        // list and dispatches from another.
        return HANDLERS;
    }

    /**
     * Returns the static handler list used by Bukkit's event system.
     *
     * @return the event's handler list
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
