package com.priravo.managers;

import com.priravo.models.Claim;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public class ClaimManager {

    private final Plugin plugin;
    private final StorageManager storageManager;

    /** Primary index: "world:chunkX:chunkZ" → Claim */
    private final Map<String, Claim> claimsByChunk = new ConcurrentHashMap<>();

    /** Secondary index: ownerUUID → list of chunk keys */
    private final Map<UUID, List<String>> claimsByPlayer = new ConcurrentHashMap<>();

    /** Players who currently have bypass enabled (in memory only, not persisted) */
    private final Set<UUID> bypassPlayers = new HashSet<>();

    public ClaimManager(Plugin plugin, StorageManager storageManager) {
        this.plugin = plugin;
        this.storageManager = storageManager;
    }

    // ─── Loading / Saving ────────────────────────────────────────────────────

    public void loadClaims() {
        // The file is read off the server thread, but join() below waits for the maps to be
        // filled, so nothing that runs after this method can see them empty.
        storageManager.loadClaimsAsync().thenAccept(loaded -> {
            // Both indexes are cleared before refilling, so a reload replaces the claims held in
            // memory rather than merging with them.
            claimsByChunk.clear();
            claimsByPlayer.clear();
            for (Claim claim : loaded.values()) {
                claimsByChunk.put(claim.getChunkKey(), claim);
                claimsByPlayer
                        .computeIfAbsent(claim.getOwnerUuid(), k -> new ArrayList<>())
                        .add(claim.getChunkKey());
            }
            plugin.getLogger().info("Loaded " + claimsByChunk.size() + " claims.");
        }).exceptionally(ex -> {
            // On failure the indexes are left as they were before this load.
            plugin.getLogger().severe("Error loading claims: " + ex.getMessage());
            return null;
        }).join();
    }

    public CompletableFuture<Void> saveClaimsAsync() {
        return storageManager.saveClaimsAsync(claimsByChunk.values());
    }

    // ─── Claim Lookups ───────────────────────────────────────────────────────

    /** Returns the claim that owns the specified chunk, or null. */
    public Claim getClaimAt(String world, int chunkX, int chunkZ) {
        // The key must use the same "world:x:z" form as Claim.getChunkKey, or lookups miss claims
        // that are present.
        return claimsByChunk.get(world + ":" + chunkX + ":" + chunkZ);
    }

    /** Returns all claims owned by a player. */
    public List<Claim> getPlayerClaims(UUID ownerUuid) {
        // Keys whose claim is gone from the primary index are skipped, so the result can be
        // shorter than getPlayerClaimCount.
        List<String> keys = claimsByPlayer.getOrDefault(ownerUuid, Collections.emptyList());
        List<Claim> result = new ArrayList<>();
        for (String key : keys) {
            Claim c = claimsByChunk.get(key);
            if (c != null) result.add(c);
        }
        return result;
    }

    /** Returns the number of claims a player owns. */
    public int getPlayerClaimCount(UUID ownerUuid) {
        List<String> keys = claimsByPlayer.get(ownerUuid);
        return keys == null ? 0 : keys.size();
    }

    // ─── Claim Mutations ─────────────────────────────────────────────────────

    public void addClaim(Claim claim) {
        // A claim already stored at this chunk key is overwritten in the primary index, but its
        // key stays in its previous owner's list.
        claimsByChunk.put(claim.getChunkKey(), claim);
        claimsByPlayer
                .computeIfAbsent(claim.getOwnerUuid(), k -> new ArrayList<>())
                .add(claim.getChunkKey());
        // The save future is discarded; write errors are only logged by the storage layer.
        saveClaimsAsync();
    }

    /**
     * Removes the claim at (chunkX, chunkZ) in the given world.
     *
     * @return true if a claim was removed, false if none existed
     */
    public boolean removeClaim(String world, int chunkX, int chunkZ) {
        String key = world + ":" + chunkX + ":" + chunkZ;
        Claim claim = claimsByChunk.remove(key);
        if (claim == null) return false;

        List<String> playerKeys = claimsByPlayer.get(claim.getOwnerUuid());
        if (playerKeys != null) {
            // The owner's entry is dropped once empty, so getTotalPlayers counts only owners with
            // at least one key.
            playerKeys.remove(key);
            if (playerKeys.isEmpty()) claimsByPlayer.remove(claim.getOwnerUuid());
        }
        saveClaimsAsync();
        return true;
    }

    /**
     * Removes ALL claims belonging to a player.
     *
     * @return number of claims removed
     */
    public int removeAllClaimsOf(UUID ownerUuid) {
        // Removing the list first means the owner no longer counts as a player even while the
        // chunk removals below are running.
        List<String> keys = claimsByPlayer.remove(ownerUuid);
        if (keys == null || keys.isEmpty()) return 0;

        int count = 0;
        for (String key : keys) {
            // The count covers only keys still present in the primary index, so it can be lower
            // than the list size.
            if (claimsByChunk.remove(key) != null) count++;
        }
        saveClaimsAsync();
        return count;
    }

    /** Saves all in-memory claims asynchronously. */
    public void markDirty() {
        saveClaimsAsync();
    }

    // ─── Statistics ──────────────────────────────────────────────────────────

    public int getTotalClaims()  { return claimsByChunk.size(); }
    public int getTotalPlayers() { return claimsByPlayer.size(); }

    // ─── Bypass ──────────────────────────────────────────────────────────────

    /** Toggles bypass mode for a player. */
    public void toggleBypass(UUID uuid) {
        // Toggles so that two calls return a player to the state before the first.
        if (bypassPlayers.contains(uuid)) bypassPlayers.remove(uuid);
        else bypassPlayers.add(uuid);
    }

    public boolean isBypassing(UUID uuid) {
        return bypassPlayers.contains(uuid);
    }

    /** Returns all claims managed by this manager. */
    public Collection<Claim> getAllClaims() {
        // This is the live values view of the primary index; later adds and removes show through
        // it.
        return claimsByChunk.values();
    }
}
