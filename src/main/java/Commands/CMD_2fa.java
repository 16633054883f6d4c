/*
 * Handles the /2fa command for players and for the console, with every reply text read from
 * Main.settcfg and shown after the configured prefix. Three arguments run the admin subcommands
 * create and admin, which write accounts and ranks through MySQLAPI. One argument is either a
 * subcommand (help, reload and usage hints) or a login code checked against MySQLAPI.getCode. A
 * correct code removes the player from Main.in2FA, the pending set that the join listener fills.
 * The console skips the permission and admin checks but only reaches create and admin.
 */
package Commands;

import main.PlusComboJr.FA.MySQLAPI;
import main.PlusComboJr.FA.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CMD_2fa implements CommandExecutor {
    /**
     * Dispatches on sender type first, then on argument count: three arguments mean an admin
     * subcommand and one means a subcommand or a login code; any other count only gets a usage
     * message.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The prefix is read from the current configuration on each call, so it follows a reload;
        // '&' marks the colour codes.
        String prefix = ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.Prefix"));
        if (sender instanceof Player) {
            Player p = (Player)sender;
            // Falls back to this node when Settings.Permission is absent; the same value is the
            // base for the .admin and .reload nodes below.
            String permission = "sys.2FA.use";
            if(Main.settcfg.getString("Settings.Permission") != null) {
                permission = Main.settcfg.getString("Settings.Permission");
            }
            if (p.hasPermission(permission)) {
                if (args.length == 3) {
                    // A player counts as an admin either through the permission node or through a
                    // stored rank of exactly 1, so rank 1 in the database grants admin without any
                    // permission setup.
                    if (p.hasPermission(permission+".admin") || MySQLAPI.getRank(p.getUniqueId().toString()) == 1) {
                        if (args[0].equalsIgnoreCase("create")) {
                            // The target name and the password must each be at least 3 characters,
                            // so "create Bob pw" is rejected with the usage hints.
                            if (args[1].length() >= 3 && args[2].length() >= 3) {
                                String hashedPassword = MySQLAPI.getHashedPassword(args[2], "");
                                // The existence check and the new row both key on the UUID that
                                // Bukkit resolves from the typed name, not on the name itself.
                                if (!MySQLAPI.playerExists(Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString())) {
                                    MySQLAPI.createPlayer(args[1], hashedPassword.toUpperCase(), Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString());
                                    p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.createAccount")));
                                } else {
                                    p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.accountAlreadyExist")));
                                }
                            }else{
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                            }
                        }else if (args[0].equalsIgnoreCase("admin")) {
                            // The pattern must match the whole string, so only a single digit 0 to
                            // 9 passes; "12" or "-1" is rejected, and parseInt below cannot fail.
                            if (args[1].length() >= 3 && args[2].matches("[0-9]")) {
                                int rank = Integer.parseInt(args[2]);
                                MySQLAPI.setAdmin(Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString(), rank);
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.rankSet")));
                            }else{
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                            }
                        }else{
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                        }
                    }else {
                        p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.NoPerm")));
                    }
                } else if (args.length == 1) {
                    // For a single argument, only admins reach help, reload and the usage hints;
                    // non-admins who type one of these names get NoPerm instead.
                    if(p.hasPermission(permission+".admin") || MySQLAPI.getRank(p.getUniqueId().toString()) == 1) {
                        if (args[0].equalsIgnoreCase("admin")) {
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                            return true;
                        } else if (args[0].equalsIgnoreCase("create")) {
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                            return true;
                        }else if (args[0].equalsIgnoreCase("help")) {
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageReload")));
                            return true;
                        } else if (args[0].equalsIgnoreCase("reload")) {
                            // Reload also needs the .reload node on top of the admin check above.
                            if (p.hasPermission(permission+".reload")) {
                                // Replaces the shared configuration object with a fresh read of
                                // Main.settings, so the confirmation on the next line and every
                                // later message use the new values.
                                Main.settcfg = YamlConfiguration.loadConfiguration(Main.settings);
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.Reload")));
                                return true;
                            }
                        }
                    } else if (args[0].equalsIgnoreCase("admin") || args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("reload")) {
                        p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.NoPerm")));
                    }
                    // Any single argument that is not a handled subcommand is treated as the login code
                    if(Main.in2FA.contains(p)) {
                        // Compares the argument with the stored code exactly and case-sensitively.
                        if (args[0].equals(MySQLAPI.getCode(p.getUniqueId().toString()))) {
                            if (Main.in2FA.contains(p)) {
                                Main.in2FA.remove(p);
                                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.loginsuccess")));
                            }
                        } else {
                            p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.login")));
                        }
                    }else{
                        // Sent when the player is not in the pending set, for example because they
                        // already entered a correct code.
                        p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.alreadyVerif")));
                    }
                }else{
                    // Reached for zero, two or more than three arguments.
                    p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsage")));
                }
            }else {
                p.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.NoPerm")));
            }
        } else {
            // Console and other non-player senders get no permission check and can only run create
            // or admin.
            if (args.length == 3) {
                if (args[0].equalsIgnoreCase("create")) {
                    if (args[1].length() >= 3 && args[2].length() >= 3) {
                        String hashedPassword = MySQLAPI.getHashedPassword(args[2], "");
                        if(!MySQLAPI.playerExists(Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString())) {
                            // Unlike the player branch, a successful create or rank change from
                            // the console sends no confirmation.
                            MySQLAPI.createPlayer(args[1], hashedPassword.toUpperCase(), Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString());
                        }else{
                            sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.accountAlreadyExist")));
                        }
                    }else{
                        sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                        sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                    }
                } else if (args[0].equalsIgnoreCase("admin")) {
                    if (args[1].length() >= 3 && args[2].matches("[0-9]")) {
                        int rank = Integer.parseInt(args[2]);
                        MySQLAPI.setAdmin(Bukkit.getOfflinePlayer(args[1]).getUniqueId().toString(), rank);
                    }else{
                        sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                        sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                    }
                }else{
                    sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                    sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
                }
            }else{
                sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleCreate")));
                sender.sendMessage(prefix + ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.badUsageConsoleAdmin")));
            }
        }
        // Returning true on every path keeps Bukkit from also printing the command's usage text.
        return true;
    }
}
