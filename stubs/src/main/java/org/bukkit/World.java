// Stand-in for Bukkit's org.bukkit.World: a name and the blocks that were set, in memory.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material getType(int x, int y, int z) { return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR); }

    public void setType(int x, int y, int z, Material type) { blocks.put(x + "," + y + "," + z, type); }

    /** Shows the particles to every online player of this world within 32 blocks. */
    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getWorld() == this && p.getLocation().distanceSquared(loc) < 1024) p.spawnParticle(particle, loc, count, dx, dy, dz, extra);
        }
    }
}
