/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** Called with the line a player typed, slash included, before the command runs. */
public class PlayerCommandPreprocessEvent extends Cancellable {
    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
