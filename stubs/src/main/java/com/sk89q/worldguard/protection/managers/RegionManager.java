// Stand-in for WorldGuard's RegionManager: a world's regions by id, in memory.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegionManager {
    /**
     * Ids are case-sensitive here, unlike WorldGuard's.
     */
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public Map<String, ProtectedRegion> getRegions() { return Collections.unmodifiableMap(regions); }
    public boolean hasRegion(String id) { return regions.containsKey(id); }
    public ProtectedRegion getRegion(String id) { return regions.get(id); }
    public void addRegion(ProtectedRegion region) { regions.put(region.getId(), region); }
    public void removeRegion(String id) { regions.remove(id); }

    /** Regions live in memory only, so there is nothing to write. */
    public void saveChanges() { }
}
