// Stand-in for Bukkit's org.bukkit.OfflinePlayer: a UUID and a name, known to the server or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID uuid;
    private final String name;
    protected boolean playedBefore;

    public OfflinePlayer(UUID uuid, String name) { this.uuid = uuid; this.name = name; }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public boolean hasPlayedBefore() { return playedBefore; }
    public boolean isOnline() { return false; }
}
