// Stand-in for WorldGuard's FlagRegistry: the state flags that the plug-in's menus name.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.ArrayList;
import java.util.List;

public class FlagRegistry {
    private final List<Flag<?>> flags = new ArrayList<>();

    public FlagRegistry() {
        // Only these twelve, where WorldGuard registers all its built-in flags.
        for (String name : new String[]{"entry", "mob-spawning", "tnt", "wither-damage", "lava-flow", "fire-spread",
                "creeper-explosion", "pvp", "fall-damage", "interact", "chest-access", "ride"}) {
            flags.add(new StateFlag(name));
        }
    }

    public List<Flag<?>> getAll() { return flags; }
}
