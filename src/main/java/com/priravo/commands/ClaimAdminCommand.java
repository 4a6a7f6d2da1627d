/*
 * Handles the admin command, letting holders of the admin permission inspect, delete and count
 * claims, toggle their own bypass, and reload configuration. onCommand checks the permission, then
 * picks a handler by the first argument; each handler reads its arguments, asks the shared
 * ClaimManager for data or changes, and replies with text from messages.yml. Player-specific
 * actions (bypass, info, deleting a single claim) need an in-game sender, while list, delete-all,
 * reload and stats also work from the console. Delete fires a ClaimDeleteEvent for each claim
 * before removing it. Tab completion mirrors the same subcommand layout.
 */
package com.priravo.commands;

import com.priravo.NewClaims;
import com.priravo.managers.ClaimManager;
import com.priravo.models.Claim;
import com.priravo.utils.MessageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Executor and tab completer for the {@code /claimadmin} command and its
 * subcommands.
 *
 * <p>Only senders with the {@code newclaims.admin} permission can use
 * this command.</p>
 *
 * <h3>Subcommands:</h3>
 * <ul>
 *   <li>{@code list <player>} — list a player's claims</li>
 *   <li>{@code delete <player> [all]} — remove a specific claim or all</li>
 *   <li>{@code bypass} — toggle bypass mode</li>
 *   <li>{@code info} — info about the current chunk</li>
 *   <li>{@code reload} — reload configuration files</li>
 *   <li>{@code stats} — general statistics</li>
 * </ul>
 */
public class ClaimAdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of messages.yml, the server and configuration reloads.
     */
    private final NewClaims plugin;
    /**
     * The ClaimManager that also backs the other commands and listeners, so changes made here show
     * up for them at once.
     */
    private final ClaimManager claimManager;

    /**
     * Creates the command handler.
     *
     * @param plugin       the main plugin instance
     * @param claimManager the claim manager instance
     */
    public ClaimAdminCommand(NewClaims plugin, ClaimManager claimManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
    }

    /**
     * Always returns true, even for bad input, so Bukkit never prints the command's usage line;
     * this method sends its own help and usage messages instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before anything else, so help, tab hints and subcommands stay hidden from
        // senders without the permission.
        if (!sender.hasPermission("newclaims.admin")) {
            // The prefix and text each fall back to a built-in default when messages.yml and its
            // bundled defaults both lack the key.
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("no-permission", "&cYou don't have permission to do that.")));
            return true;
        }

        // A bare "/claimadmin" shows the help listing rather than an error.
        if (args.length == 0) {
            sendAdminHelp(sender);
            return true;
        }

        // Lowercasing makes the subcommand case-insensitive, so "LIST" and "List" both reach
        // handleList; any unknown word falls through to the help listing.
        switch (args[0].toLowerCase()) {
            case "list" -> handleList(sender, args);
            case "delete" -> handleDelete(sender, args);
            case "bypass" -> handleBypass(sender);
            case "info" -> handleInfo(sender);
            case "reload" -> handleReload(sender);
            case "stats" -> handleStats(sender);
            default -> sendAdminHelp(sender);
        }

        return true;
    }

    // ──────────────────────────────────────────────
    //  Subcommand: list
    // ──────────────────────────────────────────────

    /**
     * Lists a player's claims.
     *
     * <p>Usage: {@code /claimadmin list <player>}</p>
     *
     * @param sender CommandSender
     * @param args   command arguments
     */
    private void handleList(CommandSender sender, String[] args) {
        // args[0] is the subcommand itself, so the player name needs at least two entries.
        if (args.length < 2) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /claimadmin list <player>"));
            return;
        }

        // Returns null only for a name that is neither online nor known to the server.
        org.bukkit.OfflinePlayer target = findOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("player-not-found", "&cPlayer &e%player% &cnot found.")
                            .replace("%player%", args[1])));
            return;
        }

        List<Claim> claims = claimManager.getPlayerClaims(target.getUniqueId());

        // getName() can be null for an offline player, so the name typed by the sender is shown
        // instead.
        String header = MessageUtils.getMessageNoPrefix(plugin.getMessages(),
                "admin-list-header")
                .replace("%player%", target.getName() != null ? target.getName() : args[1])
                .replace("%count%", String.valueOf(claims.size()));
        sender.sendMessage(MessageUtils.colorize(header));

        // The header with a count of 0 is still sent before this message.
        if (claims.isEmpty()) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("admin-player-no-claims",
                            "&cThis player has no claims.")));
            return;
        }

        // Numbering starts at 1 for display: the first claim is shown with index "1".
        for (int i = 0; i < claims.size(); i++) {
            Claim c = claims.get(i);
            // Map.of rejects null values, so each claim's name, world and creation date must be
            // non-null here.
            String entry = MessageUtils.replace(
                    MessageUtils.getMessageNoPrefix(plugin.getMessages(), "claim-list-entry"),
                    Map.of(
                            "index", String.valueOf(i + 1),
                            "name", c.getName(),
                            "world", c.getWorld(),
                            "x", String.valueOf(c.getChunkX()),
                            "z", String.valueOf(c.getChunkZ()),
                            "date", c.getCreatedAt()
                    )
            );
            sender.sendMessage(MessageUtils.colorize(entry));
        }
    }

    // ──────────────────────────────────────────────
    //  Subcommand: delete
    // ──────────────────────────────────────────────

    /**
     * Removes a player's claim or all their claims.
     *
     * <p>Usage: {@code /claimadmin delete <player> [all]}</p>
     *
     * <p>If {@code all} is specified, all claims are removed.
     * Otherwise, the claim at the sender's current position is deleted.</p>
     *
     * @param sender CommandSender
     * @param args   command arguments
     */
    private void handleDelete(CommandSender sender, String[] args) {
        // Needs at least "delete" and a player name; "all" is the optional third argument.
        if (args.length < 2) {
            sender.sendMessage(MessageUtils.colorize("&cUsage: /claimadmin delete <player> [all]"));
            return;
        }

        org.bukkit.OfflinePlayer target = findOfflinePlayer(args[1]);
        if (target == null) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("player-not-found", "&cPlayer &e%player% &cnot found.")
                            .replace("%player%", args[1])));
            return;
        }

        // Stays null when the console runs the command, matching the nullable deleter of
        // ClaimDeleteEvent.
        Player deleter = (sender instanceof Player p) ? p : null;

        // Any third word other than "all" (case-insensitive) falls to the single-claim branch.
        if (args.length >= 3 && args[2].equalsIgnoreCase("all")) {
            // Remove all claims of the player.
            List<Claim> claims = claimManager.getPlayerClaims(target.getUniqueId());
            // Events are fired while the claims are still stored, so listeners see them before
            // removal; ClaimDeleteEvent is not Cancellable, so no listener can stop the deletion.
            for (Claim claim : claims) {
                plugin.getServer().getPluginManager().callEvent(
                        new com.priravo.api.events.ClaimDeleteEvent(claim, deleter, true));
            }
            // The reported count comes from the manager's return value, not from the size of the
            // list taken above.
            int count = claimManager.removeAllClaimsOf(target.getUniqueId());

            String msg = MessageUtils.replace(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("admin-delete-all-success",
                            "&a%count% claim(s) of &e%player% &asuccessfully removed!"),
                    Map.of("count", String.valueOf(count),
                            "player", target.getName() != null ? target.getName() : args[1]));
            sender.sendMessage(MessageUtils.colorize(msg));

        } else {
            // Remove the specific claim at sender's current location.
            if (!(sender instanceof Player adminPlayer)) {
                // Without a player there is no current chunk to look up, so the console must use
                // "all".
                sender.sendMessage(MessageUtils.colorize("&cTo delete a specific claim, run this command in-game or use 'all'."));
                return;
            }

            // The chunk to delete is the one the admin stands in; the target name only appears in
            // the reply.
            org.bukkit.Chunk chunk = adminPlayer.getLocation().getChunk();
            Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

            if (claim == null) {
                MessageUtils.send(adminPlayer, plugin.getMessages(), "no-claim-here");
                return;
            }

            // Fired before removeClaim so listeners still find the claim at this chunk.
            plugin.getServer().getPluginManager().callEvent(
                    new com.priravo.api.events.ClaimDeleteEvent(claim, deleter, true));
            claimManager.removeClaim(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

            String msg = MessageUtils.replace(
                    plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                    plugin.getMessages().getString("admin-delete-success",
                            "&aCurrent chunk claim of &e%player% &asuccessfully removed!"),
                    Map.of("player", target.getName() != null ? target.getName() : args[1]));
            sender.sendMessage(MessageUtils.colorize(msg));
        }
    }

    // ──────────────────────────────────────────────
    //  Subcommand: bypass
    // ──────────────────────────────────────────────

    /**
     * Toggles claim bypass mode for the sender.
     *
     * <p>When enabled, the player can build anywhere regardless of
     * ownership.</p>
     *
     * @param sender CommandSender
     */
    private void handleBypass(CommandSender sender) {
        // Bypass state is keyed by UUID, which a console sender lacks.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("player-only-command",
                            "&cThis command can only be executed by players.")));
            return;
        }

        // The new state is read back from the manager after toggling rather than worked out
        // locally.
        claimManager.toggleBypass(player.getUniqueId());
        boolean on = claimManager.isBypassing(player.getUniqueId());

        // Color codes are put into the placeholder and turned into colors by the colorize call
        // below, after replacement.
        String status = on
                ? "&aON"
                : "&cOFF";
        String msg = MessageUtils.replace(
                plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                plugin.getMessages().getString("admin-bypass-toggled",
                        "&bBypass mode &e%status%&b."),
                Map.of("status", status));
        player.sendMessage(MessageUtils.colorize(msg));
    }

    // ──────────────────────────────────────────────
    //  Subcommand: info
    // ──────────────────────────────────────────────

    /**
     * Displays information about the chunk the admin is currently in.
     *
     * @param sender CommandSender
     */
    private void handleInfo(CommandSender sender) {
        // Needs a location to pick a chunk, so only players can use it.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("player-only-command",
                            "&cThis command can only be executed by players.")));
            return;
        }

        org.bukkit.Chunk chunk = player.getLocation().getChunk();
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, plugin.getMessages(), "no-claim-here");
            return;
        }

        // The header is sent without the prefix, as are the detail lines below.
        player.sendMessage(MessageUtils.colorize(
                MessageUtils.getMessageNoPrefix(plugin.getMessages(), "claim-info-header")));
        String[] keys = {"claim-info-name", "claim-info-owner", "claim-info-location", "claim-info-date"};
        // One placeholder map serves all four lines; each template uses only the placeholders it
        // contains. The owner shows the name followed by the UUID in dark gray.
        Map<String, String> placeholders = Map.of(
                "name", claim.getName(),
                "owner", claim.getOwnerName() + " &8(" + claim.getOwnerUuid() + ")",
                "world", claim.getWorld(),
                "x", String.valueOf(claim.getChunkX()),
                "z", String.valueOf(claim.getChunkZ()),
                "date", claim.getCreatedAt()
        );

        // Lines come out in the order of the keys array: name, owner, location, date.
        for (String key : keys) {
            String line = MessageUtils.replace(
                    MessageUtils.getMessageNoPrefix(plugin.getMessages(), key),
                    placeholders);
            player.sendMessage(MessageUtils.colorize(line));
        }
    }

    // ──────────────────────────────────────────────
    //  Subcommand: reload
    // ──────────────────────────────────────────────

    /**
     * Reloads all configuration files (config.yml and messages.yml).
     *
     * @param sender CommandSender
     */
    private void handleReload(CommandSender sender) {
        // Reloads both YAML files and restarts the auto-save timer, so the success message below
        // is read from the freshly loaded messages.
        plugin.reloadConfigurations();
        sender.sendMessage(MessageUtils.colorize(
                plugin.getMessages().getString("prefix", "&8[&bNewClaims&8] &r") +
                plugin.getMessages().getString("admin-reload-success",
                        "&aConfigurations successfully reloaded!")));
    }

    // ──────────────────────────────────────────────
    //  Subcommand: stats
    // ──────────────────────────────────────────────

    /**
     * Shows general claim statistics to the sender.
     *
     * @param sender CommandSender
     */
    private void handleStats(CommandSender sender) {
        // The claim total is used for both the total line and the chunks line, so those two lines
        // always show the same number.
        int totalClaims = claimManager.getTotalClaims();
        int totalPlayers = claimManager.getTotalPlayers();

        // Every stats line is sent without the prefix.
        sender.sendMessage(MessageUtils.colorize(
                MessageUtils.getMessageNoPrefix(plugin.getMessages(), "admin-stats-header")));
        sender.sendMessage(MessageUtils.colorize(
                MessageUtils.replace(
                        MessageUtils.getMessageNoPrefix(plugin.getMessages(), "admin-stats-total"),
                        Map.of("total", String.valueOf(totalClaims)))));
        sender.sendMessage(MessageUtils.colorize(
                MessageUtils.replace(
                        MessageUtils.getMessageNoPrefix(plugin.getMessages(), "admin-stats-players"),
                        Map.of("players", String.valueOf(totalPlayers)))));
        sender.sendMessage(MessageUtils.colorize(
                MessageUtils.replace(
                        MessageUtils.getMessageNoPrefix(plugin.getMessages(), "admin-stats-chunks"),
                        Map.of("chunks", String.valueOf(totalClaims)))));
    }

    // ──────────────────────────────────────────────
    //  Helpers
    // ──────────────────────────────────────────────

    /**
     * Sends the admin help listing to the sender.
     *
     * @param sender CommandSender
     */
    private void sendAdminHelp(CommandSender sender) {
        // Fixed text, not taken from messages.yml, so it does not change on reload.
        sender.sendMessage(MessageUtils.colorize("&8&m----&r &bNewClaims Admin Help &8&m----"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin list <player> &7- List a player's claims"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin delete <player> [all] &7- Remove claim(s)"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin bypass &7- Toggle bypass mode"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin info &7- Info about the current chunk"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin reload &7- Reload configurations"));
        sender.sendMessage(MessageUtils.colorize("&e/claimadmin stats &7- General statistics"));
    }

    /**
     * Finds an offline player by name, returning an {@link org.bukkit.OfflinePlayer}
     * even if the player holds no online sessions.
     *
     * @param name the player name
     * @return the {@link org.bukkit.OfflinePlayer}, or {@code null} if the
     *         player has never joined the server
     */
    private org.bukkit.OfflinePlayer findOfflinePlayer(String name) {
        // Try to find an online player first.
        Player online = plugin.getServer().getPlayer(name);
        // An online match returns right away without the offline lookup.
        if (online != null) return online;

        // Bukkit returns an OfflinePlayer object even for names it has never seen, so the check
        // below tells real players apart from unknown names.
        org.bukkit.OfflinePlayer offline = plugin.getServer().getOfflinePlayer(name);
        // A name that has never joined and is not online, for example a typo, yields null, and the
        // caller reports "player not found".
        if (!offline.hasPlayedBefore() && !offline.isOnline()) return null;
        // The returned player may have a null name; callers fall back to the typed argument.
        return offline;
    }

    // ──────────────────────────────────────────────
    //  Tab completion
    // ──────────────────────────────────────────────

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Senders without permission get no suggestions, matching onCommand.
        if (!sender.hasPermission("newclaims.admin")) return Collections.emptyList();

        // For "/claimadmin de" args is ["de"], so only "delete" is suggested.
        if (args.length == 1) {
            return filterStartWith(Arrays.asList(
                    "list", "delete", "bypass", "info", "reload", "stats"), args[0]);
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("list") || args[0].equalsIgnoreCase("delete"))) {
            List<String> players = new ArrayList<>();
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                players.add(p.getName());
            }
            return filterStartWith(players, args[1]);
        } else if (args.length == 3 && args[0].equalsIgnoreCase("delete")) {
            return filterStartWith(List.of("all"), args[2]);
        }
        return Collections.emptyList();
    }

    /**
     * Filters a list of strings to only those that start with the given
     * prefix (case-insensitive).
     *
     * @param list   the options to filter
     * @param prefix the prefix to match
     * @return filtered list of suggestions
     */
    private List<String> filterStartWith(List<String> list, String prefix) {
        // Case-insensitive prefix match: "Re" keeps "reload"; an empty prefix keeps every option.
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (s.toLowerCase().startsWith(prefix.toLowerCase())) {
                result.add(s);
            }
        }
        // A new list is returned and the input list is left unchanged.
        return result;
    }
}
