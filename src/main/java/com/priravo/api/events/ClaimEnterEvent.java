package com.priravo.api.events;

import com.priravo.models.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event fired when a player enters a claim.
 *
 * <h3>Usage example:</h3>
 * <pre>{@code
 * @EventHandler
 * public void onClaimEnter(ClaimEnterEvent event) {
 *     Claim entered = event.getEnteredClaim();
 *     Claim left = event.getLeftClaim();  // may be null
 *     Player player = event.getPlayer();
 * }
 * }</pre>
 */
public class ClaimEnterEvent extends Event implements Cancellable {

    /**
     * Static, as Bukkit requires, so getHandlers and getHandlerList return the same list.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Claim entered;
    /**
     * Null when the player came from unclaimed land.
     */
    private final Claim left;
    /**
     * Starts false; whether a cancel has any effect depends on the caller checking it after
     * firing.
     */
    private boolean cancelled;

    /**
     * Creates a new claim enter event.
     *
     * @param player  the player who entered the new claim
     * @param entered the claim now occupied by the player
     * @param left    the previous claim (may be {@code null} if the player
     *                came from unclaimed land)
     */
    public ClaimEnterEvent(Player player, Claim entered, @Nullable Claim left) {
        this.player = player;
        this.entered = entered;
        this.left = left;
        this.cancelled = false;
    }

    /**
     * Returns the player involved in this event.
     *
     * @return the player
     */
    public Player getPlayer() {
        return player;
    }

    /**
     * Returns the claim the player is now in.
     *
     * @return the entered {@link Claim}
     */
    public Claim getEnteredClaim() {
        return entered;
    }

    /**
     * Returns the claim the player left, or {@code null} if they were in
     * unclaimed land.
     *
     * @return the left {@link Claim}, or {@code null}
     */
    @Nullable
    public Claim getLeftClaim() {
        return left;
    }

    // ──────────────────────────────────────────────
    //  Cancellable
    // ──────────────────────────────────────────────

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Listeners may flip this back and forth; only the value left after all handlers have run
     * matters.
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
