/*
 * Handles /unclaim, which removes the claim on the chunk the player stands in, and /unclaim all,
 * which removes every claim the player owns. Both paths fire a ClaimDeleteEvent per claim before
 * asking ClaimManager to remove anything. Removing a single chunk needs ownership or the admin
 * node.
 */
package com.priravo.commands;

import com.priravo.NewClaims;
import com.priravo.api.events.ClaimDeleteEvent;
import com.priravo.managers.ClaimManager;
import com.priravo.models.Claim;
import com.priravo.utils.MessageUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /unclaim and /unclaim all.
 */
public class UnclaimCommand implements CommandExecutor, TabCompleter {

    private final NewClaims plugin;
    private final ClaimManager claimManager;

    public UnclaimCommand(NewClaims plugin, ClaimManager claimManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.colorize(
                    plugin.getMessages().getString("player-only-command", "&cThis command can only be executed by players.")));
            return true;
        }

        // One permission node covers both the single and the "all" forms.
        if (!player.hasPermission("newclaims.unclaim")) {
            MessageUtils.send(player, plugin.getMessages(), "no-permission");
            return true;
        }

        // /unclaim all
        if (args.length > 0 && args[0].equalsIgnoreCase("all")) {
            handleUnclaimAll(player);
            return true;
        }

        // /unclaim (current chunk only)
        handleUnclaim(player);
        return true;
    }

    private void handleUnclaim(Player player) {
        Chunk chunk = player.getLocation().getChunk();
        String world = chunk.getWorld().getName();

        Claim claim = claimManager.getClaimAt(world, chunk.getX(), chunk.getZ());

        if (claim == null) {
            MessageUtils.send(player, plugin.getMessages(), "unclaim-no-claim");
            return;
        }

        // Must be owner or admin
        if (!claim.isOwner(player.getUniqueId()) && !player.hasPermission("newclaims.admin")) {
            MessageUtils.send(player, plugin.getMessages(), "unclaim-not-yours");
            return;
        }

        // Fire API event before the claim is removed
        ClaimDeleteEvent deleteEvent = new ClaimDeleteEvent(claim, player, false);
        plugin.getServer().getPluginManager().callEvent(deleteEvent);

        // Removes by world and chunk coordinates rather than by the Claim object.
        claimManager.removeClaim(world, chunk.getX(), chunk.getZ());
        MessageUtils.send(player, plugin.getMessages(), "unclaim-success");
    }

    private void handleUnclaimAll(Player player) {
        List<Claim> claims = claimManager.getPlayerClaims(player.getUniqueId());

        // Affects only claims owned by this player, including those in other worlds.
        if (claims.isEmpty()) {
            MessageUtils.send(player, plugin.getMessages(), "unclaim-all-none");
            return;
        }

        // Fire API event for each claim before bulk removal
        for (Claim claim : claims) {
            ClaimDeleteEvent deleteEvent = new ClaimDeleteEvent(claim, player, false);
            plugin.getServer().getPluginManager().callEvent(deleteEvent);
        }

        // The count shown is the number the manager reports it removed.
        int count = claimManager.removeAllClaimsOf(player.getUniqueId());
        MessageUtils.send(player, plugin.getMessages(), "unclaim-all-success",
                Map.of("count", String.valueOf(count)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggests "all" when the first argument is a prefix of it, including an empty argument.
        if (args.length == 1 && "all".startsWith(args[0].toLowerCase())) {
            return List.of("all");
        }
        return Collections.emptyList();
    }
}
