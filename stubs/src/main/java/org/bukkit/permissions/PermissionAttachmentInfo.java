// Stand-in for the Paper server API: one permission node set on a player.
package org.bukkit.permissions;

/** A node and whether it is granted. */
public class PermissionAttachmentInfo {

    private final String permission;
    private final boolean value;

    /** A node and its value. */
    public PermissionAttachmentInfo(String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public String getPermission() { return permission; }
    public boolean getValue() { return value; }
}
