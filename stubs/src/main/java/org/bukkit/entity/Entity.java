// Stand-in for the Paper server API: anything standing in a world (players, animals).
package org.bukkit.entity;

import org.bukkit.Location;

/** Something that stands at a location. */
public interface Entity {

    /** Where it stands. */
    Location getLocation();
}
