// Stand-in for the Paper server API: a command named in plugin.yml.
package org.bukkit.command;

/** A command with its usage text. */
public class Command {

    private final String name;
    private final String usage;

    /** A command and the usage printed when its executor returns false. */
    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
}
