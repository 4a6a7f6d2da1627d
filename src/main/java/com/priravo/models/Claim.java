/*
 * Represents one claimed chunk, located by world name and chunk coordinates, with an owner, an
 * editable display name, and per-player trust levels and bans. canBuild and canInteract give the
 * owner every right and otherwise decide from the player's TrustLevel. Trusted and banned players
 * are each kept in a check structure plus a parallel UUID-to-name map, and the add and remove
 * methods update both together. Banning also clears any existing trust. The getters hand out the
 * live collections, so edits made through them skip that pairing.
 */
package com.priravo.models;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Claim {

    /**
     * createdAt is stored as text in this day-first pattern, not as a time value.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private final UUID id;
    private final UUID ownerUuid;
    private final String ownerName;
    private final String world;
    private final int chunkX;
    private final int chunkZ;
    private final String createdAt;
    private String name;

    private final Map<UUID, TrustLevel> trustedPlayers;
    private final Map<UUID, String> trustedNames;  // UUID -> nome
    private final Set<UUID> bannedPlayers;
    private final Map<UUID, String> bannedNames;

    /**
     * A new claim gets a random id, the current local time and the default name ownerName + "'s
     * Claim".
     */
    public Claim(UUID ownerUuid, String ownerName, String world, int chunkX, int chunkZ) {
        this.id = UUID.randomUUID();
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.createdAt = LocalDateTime.now().format(DATE_FORMATTER);
        this.name = ownerName + "'s Claim";
        this.trustedPlayers = new HashMap<>();
        this.trustedNames = new HashMap<>();
        this.bannedPlayers = new HashSet<>();
        this.bannedNames = new HashMap<>();
    }

    // Construtor completo
    public Claim(UUID id, UUID ownerUuid, String ownerName, String world,
                 int chunkX, int chunkZ, String createdAt, String name,
                 Map<UUID, TrustLevel> trustedPlayers,
                 Map<UUID, String> trustedNames,
                 Set<UUID> bannedPlayers,
                 Map<UUID, String> bannedNames) {
        // Null collections become empty ones. Non-null collections are stored as given, so the
        // caller and the claim share them.
        this.id = id;
        this.ownerUuid = ownerUuid;
        this.ownerName = ownerName;
        this.world = world;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.createdAt = createdAt;
        this.name = name;
        this.trustedPlayers = trustedPlayers != null ? trustedPlayers : new HashMap<>();
        this.trustedNames = trustedNames != null ? trustedNames : new HashMap<>();
        this.bannedPlayers = bannedPlayers != null ? bannedPlayers : new HashSet<>();
        this.bannedNames = bannedNames != null ? bannedNames : new HashMap<>();
    }

    /**
     * The key has the form world:chunkX:chunkZ, so world "world" with chunk (-3, 7) gives
     * "world:-3:7".
     */
    public String getChunkKey() {
        return world + ":" + chunkX + ":" + chunkZ;
    }

    public boolean isOwner(UUID uuid) {
        // ownerUuid must be non-null. A null argument simply yields false.
        return ownerUuid.equals(uuid);
    }

    public boolean isTrusted(UUID uuid) {
        return trustedPlayers.containsKey(uuid);
    }

    public boolean isBanned(UUID uuid) {
        return bannedPlayers.contains(uuid);
    }

    public TrustLevel getTrustLevel(UUID uuid) {
        return trustedPlayers.get(uuid);
    }

    /**
     * An untrusted player gets a null level and fails the check, and so does an INTERACT-only
     * player. The ban set is not consulted here.
     */
    public boolean canBuild(UUID uuid) {
        if (isOwner(uuid)) return true;
        TrustLevel level = trustedPlayers.get(uuid);
        return level == TrustLevel.FULL || level == TrustLevel.BUILD;
    }

    public boolean canInteract(UUID uuid) {
        if (isOwner(uuid)) return true;
        TrustLevel level = trustedPlayers.get(uuid);
        return level == TrustLevel.FULL || level == TrustLevel.INTERACT;
    }

    /**
     * Trusting an already trusted UUID overwrites both the level and the stored name.
     */
    public void addTrust(UUID uuid, String name, TrustLevel level) {
        trustedPlayers.put(uuid, level);
        trustedNames.put(uuid, name);
    }

    public void removeTrust(UUID uuid) {
        trustedPlayers.remove(uuid);
        trustedNames.remove(uuid);
    }

    public void addBan(UUID uuid, String name) {
        bannedPlayers.add(uuid);
        bannedNames.put(uuid, name);
        // A ban also strips trust, so an earlier trust entry does not keep granting rights.
        removeTrust(uuid);
    }

    public void removeBan(UUID uuid) {
        bannedPlayers.remove(uuid);
        bannedNames.remove(uuid);
    }

    // --- Getters ---

    public UUID getId() { return id; }
    public UUID getOwnerUuid() { return ownerUuid; }
    public String getOwnerName() { return ownerName; }
    public String getWorld() { return world; }
    public int getChunkX() { return chunkX; }
    public int getChunkZ() { return chunkZ; }
    public String getCreatedAt() { return createdAt; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /**
     * These are the internal collections themselves, not copies.
     */
    public Map<UUID, TrustLevel> getTrustedPlayers() { return trustedPlayers; }
    public Map<UUID, String> getTrustedNames() { return trustedNames; }
    public Set<UUID> getBannedPlayers() { return bannedPlayers; }
    public Map<UUID, String> getBannedNames() { return bannedNames; }
}
