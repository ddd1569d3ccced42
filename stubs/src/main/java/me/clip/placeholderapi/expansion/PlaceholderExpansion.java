// Stand-in for PlaceholderAPI's PlaceholderExpansion: identifier, author, version, and the
// placeholders it answers.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Null leaves the placeholder as it was written. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() {
        return ((PlaceholderAPIPlugin) Bukkit.getPluginManager().getPlugin("PlaceholderAPI")).register(this);
    }
}
