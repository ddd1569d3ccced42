// Stand-in for ProtectionStones' PSCreateEvent: a player placed a protection block.
package dev.espi.protectionstones.event;

import dev.espi.protectionstones.PSRegion;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PSCreateEvent extends Event {
    private final PSRegion region;
    private final Player player;

    public PSCreateEvent(PSRegion region, Player player) { this.region = region; this.player = player; }

    public PSRegion getRegion() { return region; }
    public Player getPlayer() { return player; }
}
