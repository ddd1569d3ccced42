package jn.willfrydev;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

/**
 * Registers the plugin with PlaceholderAPI under the identifier "xpsmenu", with the author and
 * version of its plugin.yml. It answers no placeholders of its own.
 */
public class xPsMenuExpansion extends PlaceholderExpansion {

    private final xPsMenu plugin;

    public xPsMenuExpansion(xPsMenu plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() { return "xpsmenu"; }

    /**
     * Joins every plugin.yml author with ", "; an empty author list gives an empty string.
     */
    @Override
    public String getAuthor() { return String.join(", ", plugin.getDescription().getAuthors()); }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }
}
