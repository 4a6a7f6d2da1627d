/*
 * Handles /claim and its sub-commands for players. onCommand rejects non-players and players
 * without the base use permission. With no arguments it claims the chunk the player stands in;
 * otherwise it sends the lowercased first argument to a handler. Most handlers look up the claim
 * at the player's current chunk through ClaimManager.getClaimAt and require ownership. Mutating
 * handlers change the Claim in memory and then call markDirty. Claiming runs world,
 * existing-claim, limit and balance checks, then fires a cancellable ClaimCreateEvent, and charges
 * through VaultManager only after the claim is added.
 */
package com.priravo.commands;

import com.priravo.NewClaims;
import com.priravo.api.events.ClaimCreateEvent;
import com.priravo.managers.ClaimManager;
import com.priravo.managers.VaultManager;
import com.priravo.models.Claim;
import com.priravo.models.TrustLevel;
import com.priravo.utils.MessageUtils;
import com.priravo.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.Particle;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Handles /claim and all of its sub-commands.
 *
 * Sub-commands: help, list, info, visualize, trust, untrust,
 *               trustedlist, ban, unban, setname
 */
public class ClaimCommand implements CommandExecutor, TabCompleter {

    /**
     * Config and messages are fetched from the plugin on each invocation rather than being cached
     * in this class.
     */
    private final NewClaims plugin;
    /**
     * Holds the claims, looked up by world name and chunk coordinates; handlers query it and
     * persist their edits through markDirty.
     */
    private final ClaimManager claimManager;
    /**
     * Economy bridge; every cost step is skipped when isAvailable returns false, so claiming is
     * free when no economy is present.
     */
    private final VaultManager vaultManager;

    public ClaimCommand(NewClaims plugin, ClaimManager claimManager, VaultManager vaultManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
        this.vaultManager = vaultManager;
    }

    // ================================
    // Entry Point
    // ================================

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable binds player; console and other senders get the colorized fallback
        // text when the messages file lacks the key.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("player-only-command", "&cThis command can only be executed by players.")));
            return true;
        }

        // Base gate for every sub-command. Claim, visualize, trust and untrust then check their
        // own nodes, while list, info, ban, unban and setname rely on this node plus ownership.
        if (!player.hasPermission("newclaims.use")) {
            MessageUtils.send(player, plugin.getMessages(), "no-permission");
            return true;
        }

        // No sub-command → claim current chunk
        if (args.length == 0) {
            handleClaim(player);
            return true;
        }

        // Lowercased so "/claim LIST" matches; handlers that need more arguments receive the full
        // array, and the rest ignore extras.
        switch (args[0].toLowerCase()) {
            case "help"        -> sendHelp(player);
            case "list"        -> handleList(player);
            case "info"        -> handleInfo(player);
            case "visualize"   -> handleVisualize(player);
            case "trust"       -> handleTrust(player, args);
            case "untrust"     -> handleUntrust(player, args);
            case "trustedlist" -> handleTrustedList(player);
            case "ban"         -> handleBan(player, args);
            case "unban"       -> handleUnban(player, args);
            case "setname"     -> handleSetName(player, args);
            default            -> MessageUtils.send(player, plugin.getMessages(), "unknown-subcommand");
        }

        // Returning true on every path, including unknown sub-commands, keeps Bukkit from printing
        // the command's usage text.
        return true;
    }

    // ================================
    // /claim (no args) — Claim chunk
    // ================================

    private void handleClaim(Player player) {
        // Checks run in order: permission, world, existing claim, limit, balance, then event. Any
        // failure returns before anything is saved or charged.
        FileConfiguration cfg = plugin.getConfig();
        FileConfiguration msg = plugin.getMessages();

        if (!player.hasPermission("newclaims.claim")) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        String world = chunk.getWorld().getName();

        // World check
        List<String> enabledWorlds = cfg.getStringList("general.enabled-worlds");
        // An empty enabled-worlds list allows every world; otherwise the world name must appear in
        // the list exactly.
        if (!enabledWorlds.isEmpty() && !enabledWorlds.contains(world)) {
            MessageUtils.send(player, msg, "world-not-allowed", Map.of("world", world));
            return;
        }

        // Already claimed?
        Claim existing = claimManager.getClaimAt(world, chunk.getX(), chunk.getZ());
        // Owner and non-owner get different messages, but neither can take an already claimed
        // chunk.
        if (existing != null) {
            if (existing.isOwner(player.getUniqueId())) {
                MessageUtils.send(player, msg, "claim-already-exists");
            } else {
                MessageUtils.send(player, msg, "claim-owned-by-other",
                        Map.of("owner", existing.getOwnerName()));
            }
            return;
        }

        // Permission-based limit
        int maxClaims = resolveMaxClaims(player, cfg);
        int current = claimManager.getPlayerClaimCount(player.getUniqueId());
        // With a limit of 5 and 5 existing claims, 5 >= 5 rejects the sixth; the unlimited node
        // yields Integer.MAX_VALUE, so this never trips for it.
        if (current >= maxClaims) {
            MessageUtils.send(player, msg, "claim-limit-reached",
                    Map.of("current", String.valueOf(current), "max", String.valueOf(maxClaims)));
            return;
        }

        // Economy check
        boolean costEnabled = cfg.getBoolean("economy.claim-cost-enabled", true);
        double cost = cfg.getDouble("economy.claim-cost", 100.0);
        // The balance is only checked here; withdrawal waits until after the event and addClaim,
        // so a cancelled claim costs nothing. The charge step repeats the same three-part
        // condition, so both steps agree on whether cost applies.
        if (costEnabled && cost > 0 && vaultManager.isAvailable()) {
            if (!vaultManager.has(player, cost)) {
                MessageUtils.send(player, msg, "not-enough-money",
                        Map.of("cost", String.valueOf(cost), "balance", String.valueOf(vaultManager.getBalance(player))));
                return;
            }
        }

        // Fire API event — allow other plugins to cancel the claim
        Claim claim = new Claim(player.getUniqueId(), player.getName(), world, chunk.getX(), chunk.getZ());
        // Listeners may cancel the event; on cancel this returns without a message, so any
        // feedback is left to the listener.
        ClaimCreateEvent createEvent = new ClaimCreateEvent(player, claim);
        plugin.getServer().getPluginManager().callEvent(createEvent);
        if (createEvent.isCancelled()) return;

        // Save claim
        claimManager.addClaim(claim);

        // Charge player
        if (costEnabled && cost > 0 && vaultManager.isAvailable()) {
            // Charging happens after addClaim has stored the claim. A cost of 100.0 appears as
            // "100.0" in the placeholder.
            vaultManager.withdraw(player, cost);
            MessageUtils.send(player, msg, "claim-cost-charged",
                    Map.of("cost", String.valueOf(cost), "currency", vaultManager.getCurrencyName(cost)));
        }

        // x and z are chunk coordinates, not block coordinates.
        MessageUtils.send(player, msg, "claim-success",
                Map.of("world", world, "x", String.valueOf(chunk.getX()), "z", String.valueOf(chunk.getZ())));
    }

    // ================================
    // /claim list
    // ================================

    private void handleList(Player player) {
        // Entries are numbered in the order getPlayerClaims returns them.
        FileConfiguration msg = plugin.getMessages();
        List<Claim> claims = claimManager.getPlayerClaims(player.getUniqueId());

        if (claims.isEmpty()) {
            MessageUtils.send(player, msg, "claim-list-empty");
            return;
        }

        String header = MessageUtils.getMessageNoPrefix(msg, "claim-list-header");
        // The header is filled by a direct replace of the literal %count% token, not through
        // MessageUtils.replace.
        header = header.replace("%count%", String.valueOf(claims.size()));
        MessageUtils.sendRaw(player, header);

        // The index shown is i + 1, so the first claim appears as 1.
        for (int i = 0; i < claims.size(); i++) {
            Claim c = claims.get(i);
            String entry = MessageUtils.getMessageNoPrefix(msg, "claim-list-entry");
            // Map.of throws NullPointerException on a null value, so name, world and createdAt
            // must be non-null for an entry to print.
            entry = MessageUtils.replace(entry, Map.of(
                    "index", String.valueOf(i + 1),
                    "name", c.getName(),
                    "world", c.getWorld(),
                    "x", String.valueOf(c.getChunkX()),
                    "z", String.valueOf(c.getChunkZ()),
                    "date", c.getCreatedAt()
            ));
            MessageUtils.sendRaw(player, entry);
        }
    }

    // ================================
    // /claim info
    // ================================

    private void handleInfo(Player player) {
        // Read-only. Beyond the base use node there is no permission or ownership check, so anyone
        // standing in a claim sees its owner, trusted and banned names.
        FileConfiguration msg = plugin.getMessages();
        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }

        MessageUtils.sendRaw(player, MessageUtils.getMessageNoPrefix(msg, "claim-info-header"));

        sendLine(player, msg, "claim-info-name",     Map.of("name", claim.getName()));
        sendLine(player, msg, "claim-info-owner",    Map.of("owner", claim.getOwnerName()));
        sendLine(player, msg, "claim-info-location", Map.of(
                "world", claim.getWorld(),
                "x", String.valueOf(claim.getChunkX()),
                "z", String.valueOf(claim.getChunkZ())));
        sendLine(player, msg, "claim-info-date",     Map.of("date", claim.getCreatedAt()));

        // Trusted list
        String trustedStr = claim.getTrustedNames().isEmpty()
                ? "None"
                : String.join(", ", claim.getTrustedNames().values());
        // Trusted names are joined from the claim's UUID-to-name map; an empty map shows the
        // literal "None" rather than a message key. The banned line below is built the same way.
        sendLine(player, msg, "claim-info-trusted", Map.of("trusted", trustedStr));

        // Banned list
        String bannedStr = claim.getBannedNames().isEmpty()
                ? "None"
                : String.join(", ", claim.getBannedNames().values());
        sendLine(player, msg, "claim-info-banned", Map.of("banned", bannedStr));
    }

    // ================================
    // /claim visualize
    // ================================

    private void handleVisualize(Player player) {
        FileConfiguration msg = plugin.getMessages();

        // This permission is checked in addition to the base node; the player need not own or be
        // trusted in the claim to see its borders.
        if (!player.hasPermission("newclaims.visualize")) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "visualize-no-claim");
            return;
        }

        // Duration is in seconds and becomes ticks below at 20 per second. For example, 10 s gives
        // maxTicks 200, and the task draws at ticks 0 through 190, which is 20 displays, then
        // cancels.
        int duration = plugin.getConfig().getInt("general.particle-visualize-duration", 10);
        String particleName = plugin.getConfig().getString("visualization.particle-type", "VILLAGER_HAPPY");
        double heightOffset = plugin.getConfig().getDouble("visualization.particle-height-offset", 1.0);
        double spacing      = plugin.getConfig().getDouble("visualization.particle-spacing", 1.0);

        Particle particle;
        try {
            // Particle.valueOf needs the exact enum constant name; any name that is not a constant
            // in the server's Particle enum falls back to HAPPY_VILLAGER.
            particle = Particle.valueOf(particleName);
        } catch (IllegalArgumentException e) {
            particle = Particle.HAPPY_VILLAGER;
        }

        // The anonymous runnable can only capture effectively final locals, hence this copy.
        final Particle finalParticle = particle;
        MessageUtils.send(player, msg, "visualize-started", Map.of("duration", String.valueOf(duration)));

        // The task captures the player, the claim and the display settings. It starts immediately
        // and repeats every 10 ticks until it cancels itself.
        new BukkitRunnable() {
            int ticks = 0;
            final int maxTicks = duration * 20;

            @Override
            public void run() {
                // Stops once the duration is used up or the player has logged off, so particles
                // are never sent to an absent player.
                if (ticks >= maxTicks || !player.isOnline()) {
                    this.cancel();
                    return;
                }
                ParticleUtils.showClaimBorders(player, claim, finalParticle, heightOffset, spacing);
                ticks += 10; // repeat every 10 ticks (0.5 s)
            }
        }.runTaskTimer(plugin, 0L, 10L);
    }

    // ================================
    // /claim trust <player> [level]
    // ================================

    private void handleTrust(Player player, String[] args) {
        FileConfiguration msg = plugin.getMessages();

        if (!player.hasPermission("newclaims.trust")) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }
        // args[1] names the target; args[2] is an optional trust level.
        if (args.length < 2) {
            MessageUtils.send(player, msg, "invalid-usage", Map.of("usage", "/claim trust <player> [build|interact]"));
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        // Trust applies to the claim under the owner's feet, not to a claim chosen by name.
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId())) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        // Bukkit's getPlayer resolves online players only, so an offline player cannot be trusted.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            MessageUtils.send(player, msg, "trust-player-not-found", Map.of("player", args[1]));
            return;
        }
        // Stops the owner from adding themselves to the trust list.
        if (target.equals(player)) {
            MessageUtils.send(player, msg, "trust-self");
            return;
        }

        // Without a third argument the level is FULL. A null from fromString means the word was
        // not recognized, and the method aborts without changing the claim.
        TrustLevel level = TrustLevel.FULL;
        if (args.length >= 3) {
            TrustLevel parsed = TrustLevel.fromString(args[2]);
            if (parsed == null) {
                MessageUtils.send(player, msg, "trust-level-invalid");
                return;
            }
            level = parsed;
        }

        // Changes to the claim happen in memory. markDirty saves all claims at once, and each
        // mutating sub-command calls it.
        claim.addTrust(target.getUniqueId(), target.getName(), level);
        claimManager.markDirty();

        // The level's toString is the text shown to the owner.
        MessageUtils.send(player, msg, "trust-added",
                Map.of("player", target.getName(), "level", level.toString(), "claim", claim.getName()));
    }

    // ================================
    // /claim untrust <player>
    // ================================

    private void handleUntrust(Player player, String[] args) {
        // Shares the trust permission node with handleTrust.
        FileConfiguration msg = plugin.getMessages();

        if (!player.hasPermission("newclaims.trust")) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }
        if (args.length < 2) {
            MessageUtils.send(player, msg, "invalid-usage", Map.of("usage", "/claim untrust <player>"));
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId())) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        // Try to find online player first; fall back to stored names
        Player target = plugin.getServer().getPlayer(args[1]);
        UUID targetUuid;
        String targetName;

        if (target != null) {
            targetUuid = target.getUniqueId();
            targetName = target.getName();
        } else {
            // Search by stored name
            Optional<Map.Entry<UUID, String>> found = claim.getTrustedNames().entrySet().stream()
                    .filter(e -> e.getValue().equalsIgnoreCase(args[1]))
                    .findFirst();
            // The stored-name search is case-insensitive; if two stored names match, the first one
            // the map iterates to wins.
            if (found.isEmpty()) {
                MessageUtils.send(player, msg, "untrust-not-trusted");
                return;
            }
            targetUuid = found.get().getKey();
            targetName = found.get().getValue();
        }

        // Runs on both paths. An online target found by getPlayer may never have been trusted
        // here, and a stored-name match is confirmed against the claim's trust state.
        if (!claim.isTrusted(targetUuid)) {
            MessageUtils.send(player, msg, "untrust-not-trusted");
            return;
        }

        claim.removeTrust(targetUuid);
        claimManager.markDirty();

        MessageUtils.send(player, msg, "untrust-success", Map.of("player", targetName));
    }

    // ================================
    // /claim trustedlist
    // ================================

    private void handleTrustedList(Player player) {
        // Unlike info, this needs ownership or the admin node; admins can view any claim's list.
        FileConfiguration msg = plugin.getMessages();
        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId()) && !player.hasPermission("newclaims.admin")) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }
        // Emptiness and levels come from the trusted-players map, while display names come from
        // the separate trusted-names map.
        if (claim.getTrustedPlayers().isEmpty()) {
            MessageUtils.send(player, msg, "trustedlist-empty");
            return;
        }

        MessageUtils.sendRaw(player, MessageUtils.getMessageNoPrefix(msg, "trustedlist-header"));
        for (Map.Entry<UUID, TrustLevel> entry : claim.getTrustedPlayers().entrySet()) {
            // Falls back to "Unknown" when the name map has no entry for a trusted UUID.
            String name = claim.getTrustedNames().getOrDefault(entry.getKey(), "Unknown");
            String line = MessageUtils.replace(MessageUtils.getMessageNoPrefix(msg, "trustedlist-entry"),
                    Map.of("player", name, "level", entry.getValue().toString()));
            MessageUtils.sendRaw(player, line);
        }
    }

    // ================================
    // /claim ban <player>
    // ================================

    private void handleBan(Player player, String[] args) {
        // Needs only the base use node plus ownership; there is no separate ban permission check.
        FileConfiguration msg = plugin.getMessages();

        if (args.length < 2) {
            MessageUtils.send(player, msg, "invalid-usage", Map.of("usage", "/claim ban <player>"));
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId())) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        // Banning resolves online players only, whereas unban matches stored names and so works
        // for offline players.
        Player target = plugin.getServer().getPlayer(args[1]);
        if (target == null) {
            MessageUtils.send(player, msg, "player-not-found", Map.of("player", args[1]));
            return;
        }
        if (target.equals(player)) {
            MessageUtils.send(player, msg, "claim-ban-self");
            return;
        }
        // Prevents a duplicate ban, so "already banned" is reported instead of re-adding.
        if (claim.isBanned(target.getUniqueId())) {
            MessageUtils.send(player, msg, "claim-ban-already-banned");
            return;
        }

        // The ban is stored and flagged for saving before any teleport, so it holds even if the
        // ejection step does nothing.
        claim.addBan(target.getUniqueId(), target.getName());
        claimManager.markDirty();

        // Eject player from the chunk if they're standing in it
        if (target.isOnline()) {
            Chunk targetChunk = target.getLocation().getChunk();
            // Chunks are equal only in the same world, so a target at the same chunk coordinates
            // in another world stays where it is.
            if (targetChunk.equals(chunk)) {
                // Chunks matched, so the target is in the owner's world, and its spawn point is
                // where the target is sent.
                target.teleport(player.getWorld().getSpawnLocation());
                MessageUtils.send(target, msg, "you-are-banned", Map.of("owner", player.getName()));
            }
        }

        MessageUtils.send(player, msg, "claim-ban-success", Map.of("player", target.getName()));
    }

    // ================================
    // /claim unban <player>
    // ================================

    private void handleUnban(Player player, String[] args) {
        // As with ban, only base use and ownership are required.
        FileConfiguration msg = plugin.getMessages();

        if (args.length < 2) {
            MessageUtils.send(player, msg, "invalid-usage", Map.of("usage", "/claim unban <player>"));
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId())) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        // Search by stored name (allows offline unbanning)
        Optional<Map.Entry<UUID, String>> found = claim.getBannedNames().entrySet().stream()
                .filter(e -> e.getValue().equalsIgnoreCase(args[1]))
                .findFirst();

        if (found.isEmpty()) {
            MessageUtils.send(player, msg, "claim-unban-not-banned");
            return;
        }

        // Removes by the stored UUID; the confirmation shows the stored name, not what the owner
        // typed.
        claim.removeBan(found.get().getKey());
        claimManager.markDirty();

        MessageUtils.send(player, msg, "claim-unban-success", Map.of("player", found.get().getValue()));
    }

    // ================================
    // /claim setname <name>
    // ================================

    private void handleSetName(Player player, String[] args) {
        // Renames the claim at the player's chunk; requires ownership.
        FileConfiguration msg = plugin.getMessages();

        if (args.length < 2) {
            MessageUtils.send(player, msg, "invalid-usage", Map.of("usage", "/claim setname <name>"));
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, msg, "no-claim-here");
            return;
        }
        if (!claim.isOwner(player.getUniqueId())) {
            MessageUtils.send(player, msg, "no-permission");
            return;
        }

        // Join all remaining args as the name
        String newName = String.join(" ", Arrays.copyOfRange(args, 1, args.length));

        // The name is every argument after "setname" joined with single spaces, so
        // ["setname","My","Base"] gives "My Base". The 32-character limit counts those spaces.
        if (newName.length() > 32) {
            MessageUtils.send(player, msg, "claim-setname-too-long");
            return;
        }

        claim.setName(newName);
        claimManager.markDirty();
        MessageUtils.send(player, msg, "claim-setname-success", Map.of("name", newName));
    }

    // ================================
    // /claim help
    // ================================

    private void sendHelp(Player player) {
        FileConfiguration msg = plugin.getMessages();
        // The plugin version is inserted into the header via the literal %version% token.
        String version = plugin.getDescription().getVersion();

        String header = MessageUtils.getMessageNoPrefix(msg, "help-header")
                .replace("%version%", version);
        MessageUtils.sendRaw(player, header);

        // The list includes the unclaim keys, whose commands are handled by UnclaimCommand. Each
        // key is sent in order without the message prefix.
        String[] helpKeys = {
                "help-claim", "help-unclaim", "help-unclaim-all",
                "help-list", "help-info", "help-visualize",
                "help-trust", "help-untrust", "help-trustedlist",
                "help-ban", "help-unban", "help-setname"
        };
        for (String key : helpKeys) {
            MessageUtils.sendRaw(player, MessageUtils.getMessageNoPrefix(msg, key));
        }
    }

    // ================================
    // Helpers
    // ================================

    /**
     * Resolves the max claim limit from permission nodes.
     * Supports: newclaims.claims.unlimited, newclaims.claims.50, .20, .10, .5, .1,
     * any other numeric newclaims.claims.N node, or the default config value.
     */
    private int resolveMaxClaims(Player player, FileConfiguration cfg) {
        // The unlimited node wins over every numeric node.
        if (player.hasPermission("newclaims.claims.unlimited")) return Integer.MAX_VALUE;

        // Fixed tiers are checked from highest to lowest, so a player holding both .20 and .5 gets
        // 20.
        for (int n : new int[]{50, 20, 10, 5, 1}) {
            if (player.hasPermission("newclaims.claims." + n)) return n;
        }

        // Check for any other numeric amount among the granted permissions
        for (PermissionAttachmentInfo perm : player.getEffectivePermissions()) {
            String name = perm.getPermission();
            if (perm.getValue() && name.startsWith("newclaims.claims.")) {
                String suffix = name.substring("newclaims.claims.".length());
                try {
                    return Integer.parseInt(suffix);
                } catch (NumberFormatException ignored) {}
            }
        }

        // Used when no limit node is granted; defaults to 5 if the config key is absent.
        return cfg.getInt("general.max-claims-default", 5);
    }

    /**
     * Sends a config message with placeholder replacements (no prefix).
     */
    private void sendLine(Player player, FileConfiguration msg, String key, Map<String, String> placeholders) {
        // Fills placeholders and sends the line without the message prefix, matching the header
        // lines around it.
        String line = MessageUtils.replace(MessageUtils.getMessageNoPrefix(msg, key), placeholders);
        MessageUtils.sendRaw(player, line);
    }

    // ================================
    // Tab Completion
    // ================================

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-players get no suggestions, matching onCommand's player-only rule.
        if (!(sender instanceof Player)) return Collections.emptyList();

        if (args.length == 1) {
            List<String> subs = Arrays.asList(
                    "help", "list", "info", "visualize",
                    "trust", "untrust", "trustedlist",
                    "ban", "unban", "setname");
            return filterStartWith(subs, args[0]);
        }

        if (args.length == 2) {
            // Name suggestions come from online players, even for unban, which itself matches
            // stored names.
            if (args[0].equalsIgnoreCase("trust") || args[0].equalsIgnoreCase("untrust")
                    || args[0].equalsIgnoreCase("ban") || args[0].equalsIgnoreCase("unban")) {
                List<String> players = new ArrayList<>();
                for (Player p : plugin.getServer().getOnlinePlayers()) {
                    players.add(p.getName());
                }
                return filterStartWith(players, args[1]);
            }
        }

        if (args.length == 3) {
            if (args[0].equalsIgnoreCase("trust")) {
                // Offers "full" alongside build and interact, the three words given to
                // TrustLevel.fromString.
                return filterStartWith(Arrays.asList("build", "interact", "full"), args[2]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> filterStartWith(List<String> list, String prefix) {
        // Case-insensitive prefix match that keeps the original casing and order; an empty prefix
        // returns the whole list.
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (s.toLowerCase().startsWith(prefix.toLowerCase())) {
                result.add(s);
            }
        }
        return result;
    }
}
