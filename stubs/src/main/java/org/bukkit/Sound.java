// Stand-in for Bukkit's org.bukkit.Sound (1.20 names) as the plug-in and its files name them.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, UI_BUTTON_CLICK, BLOCK_CHEST_OPEN, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP
}
