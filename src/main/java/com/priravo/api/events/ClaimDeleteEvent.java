package com.priravo.api.events;

import com.priravo.models.Claim;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Event fired when a chunk claim is about to be removed.
 *
 * <p>This is a custom Bukkit event and can be listened to by third-party
 * plugins to react to claim removal.</p>
 *
 * <h3>Usage example:</h3>
 * <pre>{@code
 * @EventHandler
 * public void onClaimDelete(ClaimDeleteEvent event) {
 *     Claim claim = event.getClaim();
 *     Player deleter = event.getDeleter();
 *     boolean byAdmin = event.isByAdmin();
 * }
 * }</pre>
 */
public class ClaimDeleteEvent extends Event {

    /**
     * Bukkit looks up listeners through the static getHandlerList, so this one list is shared by
     * every instance.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Claim claim;
    /**
     * Null when a non-player sender, such as the console, triggered the removal.
     */
    private final Player deleter;
    /**
     * The admin command always passes true here.
     */
    private final boolean byAdmin;

    /**
     * Creates a new claim delete event.
     *
     * @param claim   the claim being removed
     * @param deleter the player who triggered the removal (may be {@code null}
     *                if removed by the system)
     * @param byAdmin whether the removal was performed by an administrator
     */
    public ClaimDeleteEvent(Claim claim, @Nullable Player deleter, boolean byAdmin) {
        this.claim = claim;
        this.deleter = deleter;
        this.byAdmin = byAdmin;
    }

    /**
     * Returns the claim being removed.
     *
     * @return the {@link Claim} instance
     */
    public Claim getClaim() {
        return claim;
    }

    /**
     * Returns the player who triggered the removal, or {@code null} if
     * performed by the system/admin command console.
     *
     * @return the deleting player, or {@code null}
     */
    @Nullable
    public Player getDeleter() {
        return deleter;
    }

    /**
     * Returns whether the claim was removed by an administrator.
     *
     * @return {@code true} if removed by admin
     */
    public boolean isByAdmin() {
        return byAdmin;
    }

    // ──────────────────────────────────────────────
    //  Required Bukkit boilerplate
    // ──────────────────────────────────────────────

    @Override
    public @NotNull HandlerList getHandlers() {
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
