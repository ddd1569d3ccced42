// Stand-in for ProtectionStones' PSCreateEvent: a player placed a protection block.
package dev.espi.protectionstones.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PSCreateEvent extends Event {
    private final Player player;

    public PSCreateEvent(Player player) { this.player = player; }

    public Player getPlayer() { return player; }
}
