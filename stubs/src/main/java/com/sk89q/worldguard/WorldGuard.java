// Stand-in for WorldGuard's com.sk89q.worldguard.WorldGuard: the region container and the flag
// registry of the running stand-in server. getPlatform() gives the same object, which serves
// getRegionContainer() as the real platform does.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static WorldGuard instance;
    private final RegionContainer container = new RegionContainer();
    private final FlagRegistry registry = new FlagRegistry();

    /** Called by the stand-in server when it starts: no regions yet. */
    public static void reset() { instance = new WorldGuard(); }

    /**
     * Null until reset(), unlike WorldGuard, whose instance always exists.
     */
    public static WorldGuard getInstance() { return instance; }
    public WorldGuard getPlatform() { return this; }
    public RegionContainer getRegionContainer() { return container; }
    public FlagRegistry getFlagRegistry() { return registry; }
}
