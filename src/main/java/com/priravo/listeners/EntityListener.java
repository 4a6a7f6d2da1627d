package com.priravo.listeners;

import com.priravo.NewClaims;
import com.priravo.managers.ClaimManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Protects the animals and other non-player entities of a claimed chunk: hitting them needs build
 * trust.
 */
public class EntityListener implements Listener {

    private final NewClaims plugin;
    private final ClaimManager claimManager;

    public EntityListener(NewClaims plugin, ClaimManager claimManager) {
        this.plugin = plugin;
        this.claimManager = claimManager;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Fights between players are not a claim's business, and only a player can be stopped.
        if (!(event.getDamager() instanceof Player player) || event.getEntity() instanceof Player) return;
        // This judges the chunk of the entity being hit, not the attacker's chunk, so hitting
        // across a border is still stopped.
        if (BlockListener.isDenied(plugin, claimManager, player,
                event.getEntity().getLocation().getChunk(), true)) {
            event.setCancelled(true);
        }
    }
}
