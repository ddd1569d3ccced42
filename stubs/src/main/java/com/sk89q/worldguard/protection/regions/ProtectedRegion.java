// Stand-in for WorldGuard's ProtectedRegion (a cuboid here): id, bounds, owners, members, flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Map;

/**
 * Concrete here; WorldGuard's ProtectedRegion is abstract, with cuboids as ProtectedCuboidRegion.
 */
public class ProtectedRegion {
    private final String id;
    private final int[] min, max;
    private final DefaultDomain owners = new DefaultDomain(), members = new DefaultDomain();
    private final Map<Flag<?>, Object> flags = new HashMap<>();

    public ProtectedRegion(String id, int[] min, int[] max) { this.id = id; this.min = min; this.max = max; }

    public String getId() { return id; }
    public DefaultDomain getOwners() { return owners; }
    public DefaultDomain getMembers() { return members; }

    public boolean contains(int x, int y, int z) {
        return x >= min[0] && x <= max[0] && y >= min[1] && y <= max[1] && z >= min[2] && z <= max[2];
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) { return (V) flags.get(flag); }

    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag);
        else flags.put(flag, value);
    }
}
