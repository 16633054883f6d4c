/* Stand-in for the Bukkit API (stubs/): not the real server API; only what the plugin calls. */
package org.bukkit.event;

import org.bukkit.entity.Player;

/** An event that goes ahead unless a listener cancels it. */
public abstract class Cancellable extends Event {
    private boolean cancelled;

    protected Cancellable(Player player) {
        super(player);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
