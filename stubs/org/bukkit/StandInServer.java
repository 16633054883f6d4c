/*
 * Stand-in for the Minecraft server (stubs/): not the real server. It loads the plugin that
 * plugin.yml names, enables it, then reads console lines until "stop" or the end of input:
 *   join NAME            the player joins
 *   op NAME              makes the player op
 *   perm NAME NODE       grants the player one permission node
 *   cmd NAME /LINE       the player types a command, e.g. cmd alice /2fa 123abc
 *   chat NAME TEXT, move NAME, break NAME, place NAME
 *   anything else        a console command, e.g. 2fa create alice secret
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private static final Map<String, Function<Player, Cancellable>> ACTIONS = Map.of("chat", AsyncPlayerChatEvent::new,
            "move", PlayerMoveEvent::new, "break", BlockBreakEvent::new, "place", BlockPlaceEvent::new);

    public static void main(String[] args) throws Exception {
        run(new BufferedReader(new InputStreamReader(System.in)).lines().iterator());
    }

    /** One server life: a fresh set of players and listeners, the plugin enabled, the lines, then disabled. */
    public static void run(Iterator<String> lines) throws Exception {
        Bukkit.players.clear();
        Bukkit.pluginManager = new PluginManager();
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            plugin.commands.put(name.toString(), new Command());
        }
        plugin.onEnable();
        while (lines.hasNext()) {
            String line = lines.next().trim();
            if (line.equals("stop")) {
                break;
            }
            try {
                handle(plugin, line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        plugin.onDisable();
    }

    private static void handle(JavaPlugin plugin, String line) {
        String[] words = line.split(" +", 3);
        String verb = words[0];
        if (words.length < 2 || !(ACTIONS.containsKey(verb) || Arrays.asList("join", "op", "perm", "cmd").contains(verb))) {
            dispatch(plugin, Bukkit.getConsoleSender(), line);
            return;
        }
        Player player = Bukkit.players.computeIfAbsent(words[1], Player::new);
        if (verb.equals("join")) {
            System.out.println(words[1] + " joined the game");
            Bukkit.pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (verb.equals("op")) {
            player.setOp(true);
            System.out.println("Made " + words[1] + " a server operator");
        } else if (verb.equals("perm")) {
            player.grant(words[2]);
            System.out.println("Granted " + words[2] + " to " + words[1]);
        } else if (verb.equals("cmd")) {
            if (call(words[1], new PlayerCommandPreprocessEvent(player, words[2]))) {
                dispatch(plugin, player, words[2].substring(1));
            }
        } else {
            call(words[1], ACTIONS.get(verb).apply(player));
        }
    }

    /** Calls the event and prints whether it went ahead. */
    private static boolean call(String name, Cancellable event) {
        Bukkit.pluginManager.callEvent(event);
        System.out.println(event.getClass().getSimpleName() + " of " + name + (event.isCancelled() ? ": cancelled" : ": went ahead"));
        return !event.isCancelled();
    }

    private static void dispatch(JavaPlugin plugin, CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
