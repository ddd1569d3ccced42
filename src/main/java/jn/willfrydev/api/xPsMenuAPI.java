/*
 * Static entry point for opening this plugin's menus through a stored plugin instance; initialize
 * must run first, or both open calls do nothing.
 */
package jn.willfrydev.api;

import jn.willfrydev.xPsMenu;

import org.bukkit.entity.Player;

public class xPsMenuAPI {
    private static xPsMenu plugin;

    public static void initialize(xPsMenu instance) {
        plugin = instance;
    }

    public static void openMainMenu(Player player, String regionId) {
        if (plugin != null)
            plugin.getMenuListener().openMenu(player, "gui", regionId);
    }

    public static void openSelector(Player player) {
        if (plugin != null)
            plugin.getMenuListener().openMenu(player, "selector", "");
    }
}
