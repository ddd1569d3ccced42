// Stand-in for WorldGuard's com.sk89q.worldguard.protection.flags.Flags: flag lookup by loose name.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class Flags {
    /** Case, '-' and '_' are ignored: "Mob_Spawning" finds "mob-spawning". */
    public static Flag<?> fuzzyMatchFlag(FlagRegistry registry, String name) {
        String wanted = name.replaceAll("[-_]", "");
        for (Flag<?> flag : registry.getAll()) {
            if (flag.getName().replaceAll("[-_]", "").equalsIgnoreCase(wanted)) return flag;
        }
        return null;
    }
}
