// Stand-in for the Paper server API: a 16x16 column of one world, equal by world and coordinates.
package org.bukkit;

import java.util.Objects;

/** The chunk at (x, z) of a world; chunk x of block x is x >> 4. */
public class Chunk {

    private final World world;
    private final int x;
    private final int z;

    /** Names the chunk; two chunks of the same world and coordinates are equal. */
    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getZ() { return z; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chunk c && c.world == world && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, z);
    }
}
