package com.priravo.listeners;

import com.priravo.NewClaims;
import com.priravo.managers.ClaimManager;
import com.priravo.models.Claim;
import com.priravo.utils.MessageUtils;

import java.util.Map;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Protects claimed chunks from breaking and placing blocks (which needs build trust) and from
 * using blocks such as doors, chests and buttons (which needs interact trust).
 */
public class BlockListener implements Listener {

    private final NewClaims plugin;
    private final ClaimManager claimManager;

    public BlockListener(NewClaims plugin, ClaimManager claimManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
    }

    /**
     * With HIGH and ignoreCancelled, an event another plugin already cancelled is skipped, so the
     * player gets no second denial message.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (isDenied(plugin, claimManager, event.getPlayer(), event.getBlock().getChunk(), true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // This judges the chunk of the placed block, not the chunk the player stands in, so
        // placing across a claim border is still checked.
        if (isDenied(plugin, claimManager, event.getPlayer(), event.getBlock().getChunk(), true)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks use a block; a left-click starts breaking it, which onBlockBreak
        // judges with build trust.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null) return;
        // This judges the chunk of the clicked block, so reaching over a border into a claim is
        // still checked.
        if (isDenied(plugin, claimManager, event.getPlayer(), event.getClickedBlock().getChunk(), false)) {
            event.setCancelled(true);
        }
    }

    /**
     * Decides whether a player is stopped from acting in a chunk, and tells them on the action bar
     * when they are. Unclaimed land is free, and bypass mode or the newclaims.bypass permission
     * (as ClaimAPI counts it) lets a player act anywhere.
     *
     * @param build true for building (canBuild), false for using blocks (canInteract)
     * @return true if the action must be cancelled
     */
    static boolean isDenied(NewClaims plugin, ClaimManager claimManager, Player player, Chunk chunk,
                            boolean build) {
        // Claims are looked up by world name and chunk coordinates, so (0, 0) in the nether is a
        // different claim from (0, 0) in world.
        Claim claim = claimManager.getClaimAt(chunk.getWorld().getName(), chunk.getX(), chunk.getZ());
        if (claim == null) return false;
        // Bypass is checked before trust, so a bypassing player is never sent a denial message.
        if (claimManager.isBypassing(player.getUniqueId()) || player.hasPermission("newclaims.bypass")) {
            return false;
        }
        if (build ? claim.canBuild(player.getUniqueId()) : claim.canInteract(player.getUniqueId())) {
            return false;
        }
        // The message goes out only when the action is denied; {owner} is filled with the claim
        // owner's name.
        MessageUtils.sendActionBar(player, plugin.getMessages(),
                build ? "protection-build-denied" : "protection-interact-denied",
                Map.of("owner", claim.getOwnerName()));
        return true;
    }
}
