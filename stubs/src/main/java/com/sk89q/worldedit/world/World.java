// Stand-in for WorldEdit's com.sk89q.worldedit.world.World: known by its name.
package com.sk89q.worldedit.world;

public record World(String name) {
    public String getName() { return name; }
}
