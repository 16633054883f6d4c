/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    /** Every player the console has named, by name; StandInServer fills it. */
    static final Map<String, Player> players = new HashMap<>();
    static PluginManager pluginManager;
    private static final CommandSender console = message -> System.out.println(ChatColor.stripColor(message));

    public static CommandSender getConsoleSender() {
        return console;
    }

    /** The known player of that name, else an offline-mode player with the UUID that name joins under. */
    public static OfflinePlayer getOfflinePlayer(String name) {
        return players.getOrDefault(name, new Player(name));
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }
}
