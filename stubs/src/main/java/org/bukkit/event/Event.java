// Stand-in for Bukkit's org.bukkit.event.Event; it also carries the cancelled state that the real
// API puts in Cancellable.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
