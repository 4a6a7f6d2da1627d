// Stand-in for the Paper server API: one entity (a player) hits another (an animal).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** A hit; cancelled, it does no damage. */
public class EntityDamageByEntityEvent extends Event implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();
    /**
     * Unlike Bukkit's, this event has no damage amount or damage cause.
     */
    private final Entity damager;
    private final Entity entity;
    private boolean cancelled;

    /** The damager's hit on the entity. */
    public EntityDamageByEntityEvent(Entity damager, Entity entity) {
        this.damager = damager;
        this.entity = entity;
    }

    public Entity getDamager() { return damager; }
    public Entity getEntity() { return entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
