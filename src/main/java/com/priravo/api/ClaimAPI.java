package com.priravo.api;

import com.priravo.managers.ClaimManager;
import com.priravo.models.Claim;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

/**
 * Public API for NewClaims.
 *
 * <p>Provides a clean interface for third-party plugins to query chunk claim
 * information without directly accessing internal classes.</p>
 *
 * <h3>Usage example:</h3>
 * <pre>{@code
 * NewClaims plugin = (NewClaims) Bukkit.getPluginManager().getPlugin("NewClaims");
 * if (plugin != null) {
 *     ClaimAPI api = plugin.getClaimAPI();
 *     Optional<Claim> claim = api.getClaimAt(player.getLocation().getChunk());
 *     boolean canBuild = api.canBuild(player);
 * }
 * }</pre>
 *
 * <p>Events can be listened to via Bukkit's event system:</p>
 * <ul>
 *   <li>{@link com.priravo.api.events.ClaimDeleteEvent}</li>
 *   <li>{@link com.priravo.api.events.ClaimEnterEvent}</li>
 * </ul>
 */
public class ClaimAPI {

    /**
     * All queries are delegated, and this class keeps no state of its own.
     */
    private final ClaimManager claimManager;

    /**
     * Creates a new instance linked to the given {@link ClaimManager}.
     *
     * @param claimManager the claim manager to query
     */
    public ClaimAPI(ClaimManager claimManager) {
        this.claimManager = claimManager;
    }

    /**
     * Returns the {@link Claim} at the specified chunk, if any.
     *
     * @param chunk the chunk to query
     * @return an {@link Optional} containing the claim, or empty if unclaimed
     */
    public Optional<Claim> getClaimAt(Chunk chunk) {
        // A null result from the manager becomes Optional.empty().
        return Optional.ofNullable(
                claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ())
        );
    }

    /**
     * Returns {@code true} if the specified chunk is claimed.
     *
     * @param chunk the chunk to check
     * @return whether the chunk is claimed
     */
    public boolean isClaimed(Chunk chunk) {
        // The manager is looked up by world name and chunk coordinates, not by Chunk identity.
        return claimManager.getClaimAt(
                chunk.getWorld().getName(), chunk.getX(), chunk.getZ()
        ) != null;
    }

    /**
     * Returns all claims belonging to a player.
     *
     * @param ownerUuid UUID of the player
     * @return a collection of the player's claims
     */
    public Collection<Claim> getClaimsOf(UUID ownerUuid) {
        // The collection comes straight from the manager; whether it is a copy depends on
        // ClaimManager.
        return claimManager.getPlayerClaims(ownerUuid);
    }

    /**
     * Returns {@code true} if the given player can build at their current
     * position, considering the bypass permission and claim permissions.
     *
     * @param player the player to check
     * @return whether the player can build
     */
    public boolean canBuild(Player player) {
        // Only the chunk the player stands in is checked, not a target block.
        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(
                chunk.getWorld().getName(), chunk.getX(), chunk.getZ()
        );

        // Unclaimed chunk — anyone can build.
        if (claim == null) return true;

        // Bypass permission check.
        if (player.hasPermission("newclaims.bypass")) return true;

        // Owner and trust rules live in Claim; this method adds only the unclaimed and bypass
        // shortcuts.
        return claim.canBuild(player.getUniqueId());
    }

    /**
     * Returns {@code true} if the given player can interact at their current
     * position, considering the bypass permission and claim permissions.
     *
     * @param player the player to check
     * @return whether the player can interact
     */
    public boolean canInteract(Player player) {
        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(
                chunk.getWorld().getName(), chunk.getX(), chunk.getZ()
        );

        // Same order as canBuild: unclaimed first, then permission, then claim rules.
        if (claim == null) return true;
        if (player.hasPermission("newclaims.bypass")) return true;
        return claim.canInteract(player.getUniqueId());
    }

    /**
     * Returns the total number of claimed chunks currently stored.
     *
     * @return total claim count
     */
    public int getTotalClaims() {
        return claimManager.getTotalClaims();
    }
}
