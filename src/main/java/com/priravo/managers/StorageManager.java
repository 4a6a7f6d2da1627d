/*
 * Keeps every claim in one pretty-printed JSON array in claims.json inside the plugin data folder.
 * Loading parses each array element into a Claim keyed by its chunk key on a background thread. A
 * read or parse error fails the whole load after the file is copied aside, while a single
 * malformed claim is only logged and skipped. Saving turns the claims into a JSON string on the
 * caller's thread, then writes a temp file and renames it over claims.json, each write chained
 * after the one before. serialize and deserialize use the same property names, so a change to one
 * must be matched in the other.
 */
package com.priravo.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.priravo.models.Claim;
import com.priravo.models.TrustLevel;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class StorageManager {

    private final Plugin plugin;
    /**
     * The temp file and the broken-file copy are both placed beside this path, in the same folder.
     */
    private final Path dataFile;
    private final Gson gson;

    /** The last write queued; each save waits for it, so saves reach the file in call order. */
    private CompletableFuture<Void> lastSave = CompletableFuture.completedFuture(null);

    public StorageManager(Plugin plugin) {
        this.plugin = plugin;
        this.dataFile = plugin.getDataFolder().toPath().resolve("claims.json");
        this.gson = new GsonBuilder().setPrettyPrinting().create();
    }

    // ─── Load ────────────────────────────────────────────────────────────────

    /** Loads all claims asynchronously. Returns a Map of chunkKey → Claim. */
    public CompletableFuture<Map<String, Claim>> loadClaimsAsync() {
        // supplyAsync with no executor runs on the common fork-join pool, not the server thread.
        return CompletableFuture.supplyAsync(() -> {
            Map<String, Claim> claims = new HashMap<>();

            // A missing file, as on a first start, yields an empty map rather than an error.
            if (!Files.exists(dataFile)) return claims;

            try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile), StandardCharsets.UTF_8)) {
                JsonArray array = gson.fromJson(reader, JsonArray.class);
                // Gson returns null for an empty file, which is treated as having no claims.
                if (array == null) return claims;

                for (JsonElement element : array) {
                    // getAsJsonObject throws for an element that is not an object, and that
                    // reaches the outer catch and fails the whole load; deserialize catches its
                    // own errors and returns null, so a bad field drops only that one claim.
                    Claim claim = deserialize(element.getAsJsonObject());
                    if (claim != null) {
                        // If two entries share a chunk key, the later one in the array replaces
                        // the earlier.
                        claims.put(claim.getChunkKey(), claim);
                    }
                }
            } catch (Exception e) {
                // A read or parse error fails the whole load: a partial map would stand for all
                // claims, and the next save would drop the rest from disk. That save replaces
                // claims.json, so the unreadable file is kept beside it first.
                try {
                    // REPLACE_EXISTING overwrites an older broken copy, so only the latest
                    // unreadable file is kept.
                    Files.copy(dataFile, dataFile.resolveSibling("claims.json.broken"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copyError) {
                    // A failed copy is attached to the original error, so the logged trace shows
                    // both problems.
                    e.addSuppressed(copyError);
                }
                plugin.getLogger().log(Level.SEVERE,
                        "Failed to load claims.json; a copy is kept as claims.json.broken", e);
                // Throwing here makes the returned future complete exceptionally, so callers get
                // an error instead of an empty or partial map.
                throw new CompletionException(e);
            }

            return claims;
        });
    }

    // ─── Save ────────────────────────────────────────────────────────────────

    /** Saves all claims asynchronously using an atomic write (tmp → rename). */
    public synchronized CompletableFuture<Void> saveClaimsAsync(Collection<Claim> claims) {
        // Serialize now, on the calling thread
        JsonArray array = new JsonArray();
        // The JSON string is built before the write is queued, so changes to claims made after
        // this call do not alter what this write puts on disk.
        for (Claim claim : claims) {
            array.add(serialize(claim));
        }
        String json = gson.toJson(array);

        // Two writes at once would share the tmp file below, so one would fail or an older state
        // could land last; chaining runs them one after another.
        return lastSave = lastSave.thenRunAsync(() -> {
            try {
                // Creating the data folder first lets the very first save succeed when the folder
                // does not exist yet.
                Files.createDirectories(dataFile.getParent());
                Path tmp = dataFile.resolveSibling("claims.json.tmp");
                // TRUNCATE_EXISTING overwrites whatever a failed earlier save left in the temp
                // file instead of appending to it.
                Files.writeString(tmp, json, StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                // With ATOMIC_MOVE, a reader sees either the old or the new claims.json, never a
                // half-written one; if the filesystem cannot move atomically, the IOException is
                // logged and claims.json stays unchanged.
                Files.move(tmp, dataFile,
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // Catching the IOException lets this stage complete normally, so later saves
                // chained after it still run.
                plugin.getLogger().log(Level.SEVERE, "Failed to save claims.json", e);
            }
        });
    }

    // ─── Serialization ───────────────────────────────────────────────────────

    private JsonObject serialize(Claim claim) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id",        claim.getId().toString());
        obj.addProperty("ownerUuid", claim.getOwnerUuid().toString());
        obj.addProperty("ownerName", claim.getOwnerName());
        obj.addProperty("world",     claim.getWorld());
        obj.addProperty("chunkX",    claim.getChunkX());
        obj.addProperty("chunkZ",    claim.getChunkZ());
        obj.addProperty("createdAt", claim.getCreatedAt());
        obj.addProperty("name",      claim.getName());

        // Trusted players: { "uuid": "trust_level", ... }
        JsonObject trusted = new JsonObject();
        for (Map.Entry<UUID, TrustLevel> entry : claim.getTrustedPlayers().entrySet()) {
            // Trust levels are stored by their key string and read back through
            // TrustLevel.fromString in deserialize.
            trusted.addProperty(entry.getKey().toString(), entry.getValue().getKey());
        }
        obj.add("trustedPlayers", trusted);

        // Trusted names: { "uuid": "name", ... }
        JsonObject trustedNames = new JsonObject();
        for (Map.Entry<UUID, String> entry : claim.getTrustedNames().entrySet()) {
            trustedNames.addProperty(entry.getKey().toString(), entry.getValue());
        }
        obj.add("trustedNames", trustedNames);

        // Banned players
        JsonArray banned = new JsonArray();
        for (UUID uuid : claim.getBannedPlayers()) {
            banned.add(uuid.toString());
        }
        obj.add("bannedPlayers", banned);

        // Banned names: { "uuid": "name", ... }
        JsonObject bannedNames = new JsonObject();
        for (Map.Entry<UUID, String> entry : claim.getBannedNames().entrySet()) {
            bannedNames.addProperty(entry.getKey().toString(), entry.getValue());
        }
        obj.add("bannedNames", bannedNames);

        return obj;
    }

    private Claim deserialize(JsonObject obj) {
        try {
            // A required property that is missing makes obj.get return null and the call on it
            // throw, which the catch below turns into a skipped claim.
            UUID id        = UUID.fromString(obj.get("id").getAsString());
            UUID ownerUuid = UUID.fromString(obj.get("ownerUuid").getAsString());
            String ownerName  = obj.get("ownerName").getAsString();
            String world      = obj.get("world").getAsString();
            int chunkX        = obj.get("chunkX").getAsInt();
            int chunkZ        = obj.get("chunkZ").getAsInt();
            String createdAt  = obj.get("createdAt").getAsString();
            String name       = obj.get("name").getAsString();

            Map<UUID, TrustLevel> trustedPlayers = new HashMap<>();
            // The four collection sections are optional; a claim object without them loads with
            // empty collections.
            if (obj.has("trustedPlayers")) {
                for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("trustedPlayers").entrySet()) {
                    TrustLevel level = TrustLevel.fromString(entry.getValue().getAsString());
                    // An unrecognised trust level drops only that one trusted player, and the rest
                    // of the claim still loads.
                    if (level != null) {
                        trustedPlayers.put(UUID.fromString(entry.getKey()), level);
                    }
                }
            }

            Map<UUID, String> trustedNames = new HashMap<>();
            if (obj.has("trustedNames")) {
                for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("trustedNames").entrySet()) {
                    trustedNames.put(UUID.fromString(entry.getKey()), entry.getValue().getAsString());
                }
            }

            Set<UUID> bannedPlayers = new HashSet<>();
            if (obj.has("bannedPlayers")) {
                for (JsonElement el : obj.getAsJsonArray("bannedPlayers")) {
                    bannedPlayers.add(UUID.fromString(el.getAsString()));
                }
            }

            Map<UUID, String> bannedNames = new HashMap<>();
            if (obj.has("bannedNames")) {
                for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("bannedNames").entrySet()) {
                    bannedNames.put(UUID.fromString(entry.getKey()), entry.getValue().getAsString());
                }
            }

            return new Claim(id, ownerUuid, ownerName, world, chunkX, chunkZ, createdAt, name,
                    trustedPlayers, trustedNames, bannedPlayers, bannedNames);

        } catch (Exception e) {
            // Returning null tells loadClaimsAsync to leave this entry out of the map.
            plugin.getLogger().log(Level.WARNING, "Failed to deserialize a claim entry", e);
            return null;
        }
    }
}
