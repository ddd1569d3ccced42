package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server in a fresh folder and loads the plug-in from its plugin.yml. */
abstract class HostTest {

    @TempDir
    File folder;
    Server server;
    xPsMenu plugin;

    /**
     * Each call makes a new server over the same folder, so files written by an earlier start or
     * by writeBeforeStart are kept.
     */
    void start(boolean placeholderApi) throws Exception {
        server = new Server(folder, placeholderApi);
        plugin = (xPsMenu) server.loadPlugin(getClass().getClassLoader());
    }

    /** Writes a plug-in file before the start, e.g. a config.yml with one value changed. */
    void writeBeforeStart(String name, String from, String to) throws Exception {
        File file = new File(folder, "plugins/xPsMenu/" + name);
        file.getParentFile().mkdirs();
        // The default is read from the class path, and the assertion fails if `from` is not in it,
        // so a changed default cannot make the replace silently do nothing.
        String text = new String(getClass().getClassLoader().getResourceAsStream(name).readAllBytes(), "UTF-8");
        assertTrue(text.contains(from), from);
        Files.writeString(file.toPath(), text.replace(from, to));
    }

    /** A player who owns a protection placed at x 100, y 64, z 100 of "world" and stands in it. */
    Player owner(String name) {
        Player p = server.join(name);
        server.place(p, org.bukkit.Material.EMERALD_ORE, 100, 64, 100);
        // Two blocks from the protection block, inside its region.
        server.move(p, 100, 65, 102, null);
        return p;
    }

    /**
     * Id of the region made at x 100, y 64, z 100: "ps" + x + "x" + y + "y" + z + "z".
     */
    static final String REGION = "ps100x64y100z";

    static boolean saw(Player p, String text) {
        return p.received.stream().anyMatch(line -> line.contains(text));
    }

    static long count(Player p, String text) {
        return p.received.stream().filter(line -> line.contains(text)).count();
    }

    static String title(Player p) {
        // Null when the player has no inventory open.
        return p.getOpenInventory() == null ? null : p.getOpenInventory().getTopInventory().getTitle();
    }

    static RegionManager regions(World world) {
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }
}
