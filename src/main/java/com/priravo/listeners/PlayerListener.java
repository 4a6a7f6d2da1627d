/*
 * Turns players' chunk-border crossings into claim feedback: for each move into a new chunk it
 * looks up the claims at the old and new chunk. On entering a claim from elsewhere it first stops
 * banned players who lack the bypass permission, then fires a cancellable ClaimEnterEvent, and
 * only then shows an entry title. Leaving a claim for unclaimed ground shows a leave title. Title
 * text, placeholders and timings come from the plugin's messages and config through MessageUtils.
 */
package com.priravo.listeners;

import com.priravo.NewClaims;
import com.priravo.api.events.ClaimEnterEvent;
import com.priravo.managers.ClaimManager;
import com.priravo.models.Claim;
import com.priravo.utils.MessageUtils;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.title.Title;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final NewClaims plugin;
    private final ClaimManager claimManager;

    /** Last chunk key ("world:x:z") each player moved into. */
    private final Map<UUID, String> lastChunkKey = new ConcurrentHashMap<>();

    public PlayerListener(NewClaims plugin, ClaimManager claimManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        // Most move events stay inside one chunk, so returning here means the two claim lookups
        // run only when a chunk border is crossed.
        if (event.getFrom().getChunk().equals(event.getTo().getChunk())) return;

        Chunk fromChunk = event.getFrom().getChunk();
        Chunk toChunk = event.getTo().getChunk();

        // getClaimAt builds the same "world:x:z" key used by the claim index, so a null result
        // means the chunk is unclaimed.
        Claim fromClaim = claimManager.getClaimAt(fromChunk.getWorld().getName(),
                fromChunk.getX(), fromChunk.getZ());
        Claim toClaim = claimManager.getClaimAt(toChunk.getWorld().getName(),
                toChunk.getX(), toChunk.getZ());

        // Unclaimed-to-claimed and claim-to-different-claim moves both land here; in the second
        // case only the new claim's enter title is shown, not the old claim's leave title.
        if (toClaim != null && !toClaim.equals(fromClaim)) {
            if (toClaim.isBanned(player.getUniqueId())
                    && !player.hasPermission("newclaims.bypass")) {
                // Cancelling the move keeps the player in the previous chunk, and the ban message
                // fills its owner placeholder with the claim owner's name.
                event.setCancelled(true);
                MessageUtils.send(player, plugin.getMessages(), "you-are-banned",
                        Map.of("owner", toClaim.getOwnerName()));
                return;
            }

            // Fire API event
            ClaimEnterEvent enterEvent = new ClaimEnterEvent(player, toClaim, fromClaim);
            // Bukkit runs listeners during callEvent, so any cancellation made by another plugin
            // is already visible on the next line.
            plugin.getServer().getPluginManager().callEvent(enterEvent);
            if (enterEvent.isCancelled()) {
                event.setCancelled(true);
                return;
            }

            // The title appears only after both the ban check and the API event have let the move
            // through.
            showClaimTitle(player, toClaim, true);
        } else if (toClaim == null && fromClaim != null) {
            // The leave title takes its owner and name placeholders from the claim just left.
            showClaimTitle(player, fromClaim, false);
        }

        // Update last chunk key regardless of claim
        lastChunkKey.put(player.getUniqueId(),
                toChunk.getWorld().getName() + ":" + toChunk.getX() + ":" + toChunk.getZ());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        lastChunkKey.remove(event.getPlayer().getUniqueId());
    }

    private void showClaimTitle(Player player, Claim claim, boolean entering) {
        if (!plugin.getConfig().getBoolean("messages.show-claim-titles", true)) return;

        // Timings are in ticks; with the defaults 10, 40 and 10 they become 500 ms, 2000 ms and
        // 500 ms.
        int fadeIn  = plugin.getConfig().getInt("messages.title-fade-in", 10);
        int stay    = plugin.getConfig().getInt("messages.title-stay", 40);
        int fadeOut = plugin.getConfig().getInt("messages.title-fade-out", 10);

        String titleKey    = entering ? "claim-enter-title"    : "claim-leave-title";
        String subtitleKey = entering ? "claim-enter-subtitle" : "claim-leave-subtitle";

        Map<String, String> ph = Map.of(
                "owner", claim.getOwnerName(),
                "name",  claim.getName()
        );

        String titleStr = MessageUtils.replace(
                MessageUtils.getMessageNoPrefix(plugin.getMessages(), titleKey), ph);
        String subtitleStr = MessageUtils.replace(
                MessageUtils.getMessageNoPrefix(plugin.getMessages(), subtitleKey), ph);

        // Config times are in ticks (50 ms each)
        Title title = Title.title(
                MessageUtils.colorize(titleStr),
                MessageUtils.colorize(subtitleStr),
                Title.Times.times(
                        Duration.ofMillis(fadeIn * 50L),
                        Duration.ofMillis(stay * 50L),
                        Duration.ofMillis(fadeOut * 50L)
                )
        );
        player.showTitle(title);
    }
}
