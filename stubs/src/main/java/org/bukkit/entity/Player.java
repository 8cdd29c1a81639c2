// Stand-in for the Paper server API (stubs/), written from WarningPoints' calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * The UUID comes from the name, as on an offline-mode server, so it is the same after a restart.
 * A player holds only the permission nodes granted with the console's perm line.
 */
public class Player extends CommandSender implements OfflinePlayer {
    private final UUID uuid;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private volatile boolean online;

    public Player(String name) {
        super(name);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }
}
