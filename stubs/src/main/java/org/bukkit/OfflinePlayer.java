// Stand-in for the Paper server API: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

/** A player known by name, online or not. */
public interface OfflinePlayer {

    /** The offline-mode UUID of the player's name. */
    UUID getUniqueId();

    /** The player's name. */
    String getName();

    /** Whether this name has joined the server before. */
    boolean hasPlayedBefore();

    /** Whether the player is on the server now. */
    boolean isOnline();
}
