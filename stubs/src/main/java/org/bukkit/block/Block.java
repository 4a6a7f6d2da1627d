// Stand-in for the Paper server API: the block at a point.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;

/** A block of a world. */
public class Block {

    private final Location location;

    /** The block at the given point. */
    public Block(Location location) {
        this.location = location;
    }

    /** The chunk the block stands in. */
    public Chunk getChunk() {
        return location.getChunk();
    }
}
