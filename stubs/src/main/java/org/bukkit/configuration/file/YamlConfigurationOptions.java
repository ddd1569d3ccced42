// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfigurationOptions: what bStats sets.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
    private final YamlConfiguration config;

    YamlConfigurationOptions(YamlConfiguration config) { this.config = config; }

    public YamlConfigurationOptions header(String header) { config.header = header; return this; }

    /** Defaults are copied as soon as they are added (see YamlConfiguration.addDefault). */
    public YamlConfigurationOptions copyDefaults(boolean copy) { return this; }
}
