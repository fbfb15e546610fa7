/*
 * Stand-in for org.bukkit.event.Event of the Paper server API. It holds the cancelled state for the
 * events that implement Cancellable.
 */
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
