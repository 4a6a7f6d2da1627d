// Stand-in for the Paper server API: what plugin.yml says of a plug-in.
package org.bukkit.plugin;

/** A plug-in's version from its plugin.yml. */
public class PluginDescriptionFile {

    private final String version;

    /** The plug-in's version. */
    public PluginDescriptionFile(String version) {
        this.version = version;
    }

    public String getVersion() { return version; }
}
