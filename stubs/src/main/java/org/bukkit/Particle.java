// Stand-in for the Paper server API: the particle types that NewClaims names.
package org.bukkit;

/** Particle types. */
public enum Particle {
    HAPPY_VILLAGER
}
