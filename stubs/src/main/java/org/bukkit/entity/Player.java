// Stand-in for the Paper server API: a player of an offline-mode server. What the player is sent
// is printed on the server's console after the player's name.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

/** A player, online or not; the server keeps one object per name. */
public class Player implements CommandSender, OfflinePlayer, Entity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();
    private final Map<Particle, Integer> particles = new LinkedHashMap<>();
    private Location location;
    private boolean online;
    private boolean playedBefore;
    private boolean op;

    /** A player of the server; as on an offline-mode server the UUID comes from the name. */
    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = server.getWorld("world").getSpawnLocation();
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }

    /** The world the player stands in. */
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves the player at once, firing no event. */
    public boolean teleport(Location to) {
        location = to;
        return true;
    }

    /** Marks the player online (a join) or offline (a quit). */
    public void setOnline(boolean online) {
        this.online = online;
        if (online) playedBefore = true;
    }

    /** Makes the player an operator or not. */
    public void setOp(boolean op) {
        this.op = op;
    }

    /** Grants (true) or denies (false) a permission node to this player. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    /** A node set on the player, else its plug-in default, else op status. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.permissionDefault(node, op);
    }

    /** The nodes set on this player with their values. */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        // Only nodes set with setPermission; Bukkit also lists the defaults the player holds.
        Set<PermissionAttachmentInfo> result = new HashSet<>();
        permissions.forEach((node, value) -> result.add(new PermissionAttachmentInfo(node, value)));
        return result;
    }

    @Override
    public void sendMessage(Component message) {
        server.print(name + ": " + Server.plain(message));
    }

    /** Shows a line above the hot bar. */
    public void sendActionBar(Component message) {
        server.print(name + " [action bar]: " + Server.plain(message));
    }

    /** Shows a title and subtitle. */
    public void showTitle(Title title) {
        server.print(name + " [title]: " + Server.plain(title.title()) + " | " + Server.plain(title.subtitle()));
    }

    /** Shows particles to this player alone; they are counted and printed once a tick. */
    public void spawnParticle(Particle particle, Location at, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        // Location, offsets and extra are ignored; only the count per type is kept.
        particles.merge(particle, count, Integer::sum);
    }

    /** Prints and clears the particles shown since the last call. */
    public void flushParticles() {
        particles.forEach((p, n) -> server.print(name + " [particles]: " + n + " " + p));
        particles.clear();
    }
}
