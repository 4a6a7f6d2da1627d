// Stand-in for the Paper server API: offers completions for a plug-in's command.
package org.bukkit.command;

import java.util.List;

/** Completes the last argument of a command. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
