// Stand-in for the Paper server API: a loaded plug-in as the server and other plug-ins see it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plug-in. */
public interface Plugin {

    /** plugins/&lt;name&gt;/ under the server's working directory. */
    File getDataFolder();

    /** Logs to the console with the plug-in's name. */
    Logger getLogger();

    /** The server that loaded it. */
    Server getServer();
}
