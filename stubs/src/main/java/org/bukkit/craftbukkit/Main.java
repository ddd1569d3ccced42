// Stand-in for the Paper server's console start: runs in the current folder, loads every
// plugins/*.jar, then takes one action a line from standard input (see the README).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Unlike CraftBukkit's Main, which parses server options and starts the game server, this one
 * checks only for --no-placeholderapi and runs actions read from standard input until stop or the
 * end of input.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), !Arrays.asList(args).contains("--no-placeholderapi"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Main.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                act(server, line.trim());
            } catch (RuntimeException e) {
                System.out.println("[Servidor] Acción no válida: " + line + " (" + e + ")");
            }
        }
        System.out.println("[Servidor] Parado");
        System.exit(0);
    }

    private static void act(Server server, String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split(" +");
        if (line.startsWith("/")) { server.command(server.getConsoleSender(), line.substring(1)); return; }
        switch (w[0]) {
            case "join" -> { server.join(w[1]); return; }
            case "wait" -> { server.tick(Long.parseLong(w[1])); return; }
        }
        Player p = server.getPlayer(w[0]);
        if (p == null) p = server.getPlayer(w[1]);
        if (p == null) throw new IllegalArgumentException("jugador desconocido");
        if (w[1].startsWith("/")) { server.command(p, line.substring(line.indexOf('/') + 1)); return; }
        switch (w[0].equals("op") || w[0].equals("perm") || w[0].equals("quit") ? w[0] : w[1]) {
            case "op" -> p.setOp(true);
            case "perm" -> p.addPermission(w[2]);
            case "quit" -> server.quit(p);
            case "chat" -> server.chat(p, line.substring(line.indexOf("chat ") + 5));
            case "click" -> server.click(p, Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT).replace('-', '_')) : ClickType.LEFT);
            case "drag" -> server.drag(p, Integer.parseInt(w[2]));
            case "move" -> server.move(p, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), w.length > 5 ? w[5] : null);
            case "place" -> server.place(p, Material.valueOf(w[2].toUpperCase(Locale.ROOT)), Integer.parseInt(w[3]), Integer.parseInt(w[4]), Integer.parseInt(w[5]));
            case "break" -> server.breakBlock(p, Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
            case "use" -> server.use(p, Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), w.length > 5 && w[5].equals("sneaking"));
            default -> throw new IllegalArgumentException("acción desconocida");
        }
    }
}
