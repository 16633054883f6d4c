/*
 * Enforces the login lock: on join, a permitted player who already has an account is put into the
 * shared Main.in2FA set and asked to send a code. While they stay in that set, the other handlers
 * cancel their movement, chat, block breaking, block placing and every command except /2fa.
 * Entering the correct code through /2fa removes them from the set and lifts all of these blocks.
 */
package Event;

import main.PlusComboJr.FA.MySQLAPI;
import main.PlusComboJr.FA.Main;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class Events implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
        String permission = "sys.2FA.use";
        if(Main.settcfg.getString("Settings.Permission") != null) {
            permission = Main.settcfg.getString("Settings.Permission");
        }
        if(e.getPlayer().hasPermission(permission)) {
            // Players without an account row are never locked, even if they hold the permission.
            if(MySQLAPI.playerExists(e.getPlayer().getUniqueId().toString())) {
                // Guards against adding the same player twice.
                if(!Main.in2FA.contains(e.getPlayer())) {
                    Main.in2FA.add(e.getPlayer());
                }
                // Asks MySQLAPI to issue a code for this UUID; /2fa later reads it back with
                // getCode and compares.
                MySQLAPI.sendCode(e.getPlayer().getUniqueId().toString());
                e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.Prefix"))+ChatColor.translateAlternateColorCodes('&', Main.settcfg.getString("Settings.login")));
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e){
        if(Main.in2FA.contains(e.getPlayer())){
            // Also cancels pure head turns, since those fire this event too.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e){
        // Only the /2fa command is allowed until the player is verified
        if(Main.in2FA.contains(e.getPlayer())){
            String message = e.getMessage();
            // Only exactly "/2fa" or "/2fa " plus arguments pass, so "/2fax" and "/2FA code" stay
            // blocked.
            if(message.equals("/2fa") || message.startsWith("/2fa ")){
                // Explicitly un-cancels, so a pending player can still use /2fa even if an earlier
                // handler cancelled it.
                e.setCancelled(false);
            }else{
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e){
        if (Main.in2FA.contains(e.getPlayer())){
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent e){
        if(Main.in2FA.contains(e.getPlayer())){
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent e){
        if(Main.in2FA.contains(e.getPlayer())){
            e.setCancelled(true);
        }
    }
}
