// Stand-in for the Paper server API: whoever types a command, a player or the console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Who sends a command. */
public interface CommandSender {

    /** Sends a chat message to the sender. */
    void sendMessage(Component message);

    /** Whether the sender holds the permission node. */
    boolean hasPermission(String node);

    /** The sender's name. */
    String getName();
}
