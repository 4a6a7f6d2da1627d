// Stand-in for the Paper server API: a plug-in's command with its executor and tab completer.
package org.bukkit.command;

import java.util.List;

/** A command that a plug-in handles. */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    /** A command of plugin.yml. */
    public PluginCommand(String usage) {
        super(usage);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Runs the executor; false when there is none or it returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No executor gives false here; Bukkit falls back to the owning plug-in's onCommand.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** The completer's suggestions, or none. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
