/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit.event;

import org.bukkit.entity.Player;

/** Every event the plugin listens to is one player's. */
public abstract class Event {
    private final Player player;

    protected Event(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
