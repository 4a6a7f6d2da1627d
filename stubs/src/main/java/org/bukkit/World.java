// Stand-in for the Paper server API: a world is a name with a spawn point at 0 64 0.
package org.bukkit;

/** A world of the stand-in server, one object per name. */
public class World {

    private final String name;

    /** Creates the world; the server keeps one per name. */
    public World(String name) {
        this.name = name;
    }

    /** The world's name, e.g. "world". */
    public String getName() {
        return name;
    }

    /** Where players first join and where banned players are sent. */
    public Location getSpawnLocation() {
        // Fixed point here; a Bukkit world's spawn is set per world.
        return new Location(this, 0, 64, 0);
    }
}
