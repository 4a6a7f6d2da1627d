// Stand-in for the Paper server API: a command named in plugin.yml.
package org.bukkit.command;

/** A command with its usage text. */
public class Command {

    private final String usage;

    /** A command with the usage printed when its executor returns false. */
    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() { return usage; }
}
