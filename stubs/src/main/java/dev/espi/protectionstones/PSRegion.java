// Stand-in for ProtectionStones' PSRegion: a WorldGuard region whose id is ps<x>x<y>y<z>z, the
// position of its protection block.
package dev.espi.protectionstones;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * Concrete here; in ProtectionStones PSRegion is abstract, with standard, group and merged kinds.
 */
public class PSRegion {
    private static final Pattern ID = Pattern.compile("ps(-?\\d+)x(-?\\d+)y(-?\\d+)z");
    private final World world;
    private final ProtectedRegion region;

    private PSRegion(World world, ProtectedRegion region) { this.world = world; this.region = region; }

    /** The first protection region of the location's world that holds the location, or null. */
    public static PSRegion fromLocation(Location loc) {
        for (ProtectedRegion pr : WorldGuard.getInstance().getRegionContainer().get(BukkitAdapter.adapt(loc.getWorld())).getRegions().values()) {
            if (ID.matcher(pr.getId()).matches() && pr.contains(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ())) return new PSRegion(loc.getWorld(), pr);
        }
        return null;
    }

    public static PSRegion fromWGRegion(World world, ProtectedRegion region) {
        return ID.matcher(region.getId()).matches() ? new PSRegion(world, region) : null;
    }

    public String getId() { return region.getId(); }
    public World getWorld() { return world; }
    public ProtectedRegion getWGRegion() { return region; }
    /**
     * Read from the plug-in's map, where ProtectionStones keeps the name in a flag on the region.
     */
    public String getName() { return ProtectionStones.getInstance().names.get(getId()); }
    public ArrayList<UUID> getOwners() { return new ArrayList<>(region.getOwners().getUniqueIds()); }
    public ArrayList<UUID> getMembers() { return new ArrayList<>(region.getMembers().getUniqueIds()); }
    public boolean isOwner(UUID uuid) { return region.getOwners().contains(uuid); }

    /** Hidden while its protection block is gone (/ps hide). */
    public boolean isHidden() { return !ProtectionStones.PROTECT_BLOCKS.contains(getProtectBlock().getType()); }

    public Block getProtectBlock() {
        Matcher m = ID.matcher(getId());
        m.matches();
        return world.getBlockAt(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }
}
