// Stand-in for Bukkit's org.bukkit.configuration.file.YamlConfiguration, read with SnakeYAML; keys
// are kept as strings, so "10:" reads back as "10".
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() { super(new LinkedHashMap<>()); }

    /** A missing or broken file gives an empty configuration, as on the real server. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (Exception e) {
            if (file.exists()) System.err.println("No se pudo leer " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) config.values.putAll(stringKeys(map));
        return config;
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? stringKeys(m) : v));
        return out;
    }

    /**
     * Sets the value at once when the path is unset; Bukkit stores defaults separately and saves
     * them only with copyDefaults(true).
     */
    public void addDefault(String path, Object value) { if (!contains(path)) set(path, value); }

    public YamlConfigurationOptions options() { return new YamlConfigurationOptions(this); }
}
