// Stand-in for WorldGuard's com.sk89q.worldguard.domains.DefaultDomain: players by UUID and by name.
package com.sk89q.worldguard.domains;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps UUIDs in insertion order, and addPlayer never fills the name set.
 */
public class DefaultDomain {
    private final Set<UUID> uuids = new LinkedHashSet<>();
    private final Set<String> names = new LinkedHashSet<>();

    public boolean contains(UUID uuid) { return uuids.contains(uuid); }
    public Set<UUID> getUniqueIds() { return uuids; }
    public Set<String> getPlayers() { return names; }
    public void addPlayer(UUID uuid) { uuids.add(uuid); }
    public void removePlayer(UUID uuid) { uuids.remove(uuid); }
}
