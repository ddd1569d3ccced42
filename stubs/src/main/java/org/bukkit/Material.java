// Stand-in for Bukkit's org.bukkit.Material: the real names that the plug-in and its menu files use.
package org.bukkit;

public enum Material {
    AIR, STONE, BEDROCK, COAL_ORE, EMERALD_ORE, DIAMOND_ORE, GOLD_BLOCK, GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, SHEARS, RED_BANNER, LEAD, SLIME_BALL, NAME_TAG, ENDER_PEARL, OAK_DOOR,
    PLAYER_HEAD, BARRIER, ARROW, HOPPER, COMPASS, BOOK, WRITABLE_BOOK, EMERALD, IRON_DOOR, ZOMBIE_HEAD,
    TNT, WITHER_SKELETON_SKULL, LAVA_BUCKET, FLINT_AND_STEEL, CREEPER_HEAD, IRON_SWORD, FEATHER,
    LEVER, CHEST, SADDLE, WHITE_BANNER, RED_DYE;

    public static Material getMaterial(String name) {
        try { return name == null ? null : valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }
}
