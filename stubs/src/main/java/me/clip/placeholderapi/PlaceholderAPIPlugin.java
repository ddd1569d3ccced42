// Stand-in for the PlaceholderAPI plug-in: holds the registered expansions by identifier.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
    /**
     * PlaceholderAPI keeps these in its LocalExpansionManager instead.
     */
    final Map<String, PlaceholderExpansion> expansions = new HashMap<>();

    public boolean register(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    public boolean isRegistered(String identifier) { return expansions.containsKey(identifier.toLowerCase()); }
}
