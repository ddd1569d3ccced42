/*
 * Starts bStats metrics reporting for the given plugin under a fixed id, then logs a confirmation.
 */
package jn.willfrydev.bs;

import org.bstats.bukkit.Metrics;

import org.bukkit.plugin.java.JavaPlugin;

public class BStatsMetrics {

    public static void init(JavaPlugin plugin) {

        int pluginId = 30106;

// Inicializar m\u00e9tricas
        new Metrics(plugin, pluginId);


        plugin.getLogger().info("M\u00e9tricas de bStats (ID: " + pluginId + ") inicializadas correctamente desde bs.ex.");
    }

}
