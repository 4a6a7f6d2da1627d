// Stand-in for the Paper server API: the kind of click of a PlayerInteractEvent.
package org.bukkit.event.block;

/** How a player clicked. */
public enum Action {
    /**
     * Only this value exists here; Bukkit also has left clicks, air clicks and PHYSICAL.
     */
    RIGHT_CLICK_BLOCK
}
