/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;

    /** An offline-mode player: the UUID comes from the name. */
    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public void setOp(boolean value) {
        op = value;
    }

    public void grant(String node) {
        permissions.add(node);
    }

    /** An op holds every node, as an undeclared permission defaults to ops. */
    public boolean hasPermission(String node) {
        return op || permissions.contains(node);
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }
}
