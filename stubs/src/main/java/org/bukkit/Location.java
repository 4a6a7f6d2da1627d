// Stand-in for the Paper server API: a point in a world.
package org.bukkit;

/** A point in a world, in block units. */
public class Location {

    private final World world;
    private final double x;
    private final double y;
    private final double z;

    /** Creates the point (x, y, z) in the world. */
    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public double getY() { return y; }

    /** The chunk that holds this point's block. */
    public Chunk getChunk() {
        return new Chunk(world, (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /** Straight-line distance to another point of the same world. */
    public double distance(Location o) {
        // Ignores the worlds; Bukkit throws IllegalArgumentException for points of different
        // worlds.
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
