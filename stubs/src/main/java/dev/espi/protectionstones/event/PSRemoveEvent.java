// Stand-in for ProtectionStones' PSRemoveEvent: a protection block was broken.
package dev.espi.protectionstones.event;

import dev.espi.protectionstones.PSRegion;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PSRemoveEvent extends Event {
    private final PSRegion region;
    private final Player player;

    public PSRemoveEvent(PSRegion region, Player player) { this.region = region; this.player = player; }

    public PSRegion getRegion() { return region; }
    public Player getPlayer() { return player; }
}
