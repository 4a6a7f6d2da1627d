// Stand-in for the Paper server API: what plugin.yml says of a plug-in.
package org.bukkit.plugin;

/** A plug-in's name and version from its plugin.yml. */
public class PluginDescriptionFile {

    private final String name;
    private final String version;

    /** The plug-in's name and version. */
    public PluginDescriptionFile(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
