/*
 * Outlines a claim's chunk for one player by sending particles along its four border lines at the
 * player's current height. Only points within 64 blocks of the player are shown, and nothing is
 * drawn when the player is in another world.
 */
package com.priravo.utils;

import com.priravo.models.Claim;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;

public final class ParticleUtils {

    private ParticleUtils() {}

    public static void showClaimBorders(Player player, Claim claim, Particle particle, double heightOffset, double spacing) {
        World world = player.getWorld();

        if (!world.getName().equals(claim.getWorld())) return;

        int chunkX = claim.getChunkX();
        int chunkZ = claim.getChunkZ();

        // Coordenadas reais do chunk (16x16)
        int startX = chunkX * 16;
        // With chunkX -2, startX is -32 and endX is -16. endX is the first block of the next
        // chunk, so the outline sits on the chunk's outer edge.
        int startZ = chunkZ * 16;
        int endX = startX + 16;
        int endZ = startZ + 16;

        // The outline follows the player's height rather than the terrain.
        double y = player.getLocation().getY() + heightOffset;

        // Spawna partículas ao longo das bordas
        for (double x = startX; x <= endX; x += spacing) {
            spawnParticle(world, player, particle, x, y, startZ);
        }
        // Each loop includes both ends, so corner points are sent twice. spacing must be greater
        // than zero for the loops to end.
        for (double x = startX; x <= endX; x += spacing) {
            spawnParticle(world, player, particle, x, y, endZ);
        }
        for (double z = startZ; z <= endZ; z += spacing) {
            spawnParticle(world, player, particle, startX, y, z);
        }
        for (double z = startZ; z <= endZ; z += spacing) {
            spawnParticle(world, player, particle, endX, y, z);
        }
    }

    private static void spawnParticle(World world, Player player, Particle particle, double x, double y, double z) {
        Location loc = new Location(world, x, y, z);
        // Só mostra se estiver perto do jogador (64 blocos)
        if (loc.distance(player.getLocation()) <= 64) {
            // Each point gets exactly one particle, with no spread and zero speed, visible only to
            // this player.
            player.spawnParticle(particle, loc, 1, 0, 0, 0, 0);
        }
    }
}
