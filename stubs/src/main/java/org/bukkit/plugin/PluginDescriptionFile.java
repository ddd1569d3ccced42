// Stand-in for Bukkit's org.bukkit.plugin.PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class PluginDescriptionFile {
    private final ConfigurationSection yml;

    public PluginDescriptionFile(ConfigurationSection yml) { this.yml = yml; }

    public String getName() { return yml.getString("name"); }
    public String getMain() { return yml.getString("main"); }
    public String getVersion() { return yml.getString("version"); }
    /**
     * Bukkit returns a map of maps here, not a section.
     */
    public ConfigurationSection getCommands() { return yml.getConfigurationSection("commands"); }

    public List<String> getAuthors() {
        List<String> authors = yml.getStringList("authors");
        if (yml.contains("author")) authors.add(0, yml.getString("author"));
        return authors;
    }
}
