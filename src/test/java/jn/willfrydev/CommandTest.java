/*
 * Checks the plug-in's start and its /psmenu command on a fresh server for each test. Each test
 * starts the host, joins players and grants permissions, then sends commands and tab completions.
 * It reads the outcome from each sender's received lines, from the plug-in's folder on disk and
 * from the WorldGuard region managers. The start test starts twice in one folder, first with
 * PlaceholderAPI and then without it, to show the plug-in enables either way.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.*;

import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Start (job 1) and /psmenu with its sub-commands and completion (jobs 2 to 6). */
class CommandTest extends HostTest {

    @Test
    void startCopiesTheDefaultFilesAndRegistersTheExpansionOnlyWithPlaceholderApi() throws Exception {
        // Starting copies every default file into plugins/xPsMenu, including the two under extra/.
        // The name passed to assertTrue labels any file that is missing.
        start(true);
        for (String name : new String[]{"config.yml", "gui.yml", "flags.yml", "selector.yml", "list.yml", "data.yml",
                "extra/members.yml", "extra/owners.yml", "extra/banned.yml", "extra/manage.yml"}) {
            assertTrue(new File(folder, "plugins/xPsMenu/" + name).isFile(), name);
        }
        assertTrue(((PlaceholderAPIPlugin) server.getPluginManager().getPlugin("PlaceholderAPI")).isRegistered("xpsmenu"));
        // The console has no menu to open, so the bare command answers with this one line and
        // nothing else.
        server.command(server.getConsoleSender(), "psmenu");
        assertEquals(List.of("Este comando es solo para jugadores."), server.getConsoleSender().received);

        // A second start replaces the server in the same folder, this time without PlaceholderAPI.
        // The plug-in must still enable, with no expansion to register.
        start(false);
        assertTrue(plugin.isEnabled());
        assertNull(server.getPluginManager().getPlugin("PlaceholderAPI"));
    }

    @Test
    void psmenuOpensTheSelectorOnceWithinTheCooldownExceptForBypass() throws Exception {
        // Alex has no special rights. Admin is op and Vip holds only psmenu.bypass, so each of
        // them skips the reopen cooldown.
        start(true);
        Player alex = server.join("Alex"), admin = server.join("Admin"), vip = server.join("Vip");
        admin.setOp(true);
        vip.addPermission("psmenu.bypass");
        server.command(alex, "psmenu");
        assertTrue(title(alex).contains("xPsMenu"));
        alex.closeInventory();
        // The second open comes right after the first, inside the cooldown. No menu opens, and the
        // wait message gives the seconds left, matched here as 1 to 5.
        server.command(alex, "psmenu");
        assertNull(title(alex));
        assertTrue(alex.received.stream().anyMatch(l -> l.matches("Espera [1-5]s para volver a abrir el menú\\.")), alex.received.toString());
        for (Player p : List.of(admin, vip)) {
            server.command(p, "psmenu");
            p.closeInventory();
            server.command(p, "psmenu");
            assertNotNull(title(p));
            assertFalse(saw(p, "Espera"));
        }
    }

    @Test
    void helpShowsTheAdminLinesOnlyToAdmins() throws Exception {
        start(true);
        Player alex = server.join("Alex"), admin = server.join("Admin");
        admin.addPermission("psmenu.admin");
        // Both players run the same help. Only the holder of psmenu.admin also gets the reload
        // line.
        server.command(alex, "psmenu help");
        server.command(admin, "psmenu help");
        assertTrue(saw(alex, "/psmenu help » Muestra esta ayuda."));
        assertFalse(saw(alex, "/psmenu reload"));
        assertTrue(saw(admin, "/psmenu help » Muestra esta ayuda."));
        assertTrue(saw(admin, "/psmenu reload » Recarga los archivos."));
    }

    @Test
    void reloadReadsTheFilesAgainAndIsRefusedWithoutPermission() throws Exception {
        start(true);
        Player alex = server.join("Alex");
        server.command(alex, "psmenu reload");
        assertTrue(saw(alex, "No tienes permiso para hacer esto."));

        // The files are edited on disk after the start, so only a reload can bring the new help
        // text and selector title into effect.
        File config = new File(folder, "plugins/xPsMenu/config.yml");
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace("Muestra esta ayuda.", "Ayuda nueva."));
        File selector = new File(folder, "plugins/xPsMenu/selector.yml");
        Files.writeString(selector.toPath(), Files.readString(selector.toPath()).replace("☀ xPsMenu", "Selector nuevo"));
        // The console may reload without a player permission. Its reply keeps the "[xPsMenu]"
        // prefix.
        server.command(server.getConsoleSender(), "psmenu reload");
        assertTrue(server.getConsoleSender().received.contains("[xPsMenu] Archivos recargados."));
        server.command(alex, "psmenu help");
        assertTrue(saw(alex, "Ayuda nueva."));
        server.command(alex, "psmenu");
        assertTrue(title(alex).contains("Selector nuevo"));
    }

    @Test
    void clearallRemovesEveryProtectionRegionOnlyWithConfirm() throws Exception {
        start(true);
        Player alex = server.join("Alex"), admin = server.join("Admin");
        admin.addPermission("psmenu.admin");
        // The emerald block makes one protection in "world" at 100,64,100, and the diamond block
        // makes another in "world_nether". "spawn" is added straight to the region manager and
        // comes from no block.
        server.place(alex, Material.EMERALD_ORE, 100, 64, 100);
        server.move(alex, 0, 64, 0, "world_nether");
        server.place(alex, Material.DIAMOND_ORE, 5, 64, 5);
        RegionManager overworld = regions(server.getWorld("world"));
        overworld.addRegion(new ProtectedRegion("spawn", new int[]{-5, 0, -5}, new int[]{5, 100, 5}));

        server.command(alex, "psmenu clearall confirm");
        assertTrue(saw(alex, "No tienes permiso"));
        // Without "confirm" the command only asks for it. The overworld still holds both of its
        // regions, the placed protection and "spawn".
        server.command(admin, "psmenu clearall");
        assertTrue(saw(admin, "Para confirmar la destrucción total, usa: /psmenu clearall confirm"));
        assertEquals(2, overworld.getRegions().size());

        // Confirming removes the two placed protections, one in each world. "spawn" stays, and the
        // nether manager is left empty.
        server.command(admin, "psmenu clearall confirm");
        assertTrue(saw(admin, "¡Se han eliminado 2 protecciones"));
        assertEquals(List.of("spawn"), List.copyOf(overworld.getRegions().keySet()));
        assertTrue(regions(server.getWorld("world_nether")).getRegions().isEmpty());

        // An unknown sub-command prints the usage line.
        server.command(admin, "psmenu borrar");
        assertTrue(saw(admin, "Uso: /psmenu [help|reload|clearall [confirm]]"));
    }

    @Test
    void tabCompletionOffersAdminWordsOnlyToAdmins() throws Exception {
        start(true);
        Player alex = server.join("Alex"), admin = server.join("Admin");
        admin.addPermission("psmenu.admin");
        // A player without psmenu.admin is offered only "help" and no word after "clearall".
        // Matching ignores case, so "CL" gives "clearall", and "c" after "clearall" gives
        // "confirm".
        assertEquals(List.of("help"), server.tabComplete(alex, "psmenu "));
        assertEquals(List.of("help", "reload", "clearall"), server.tabComplete(admin, "psmenu "));
        assertEquals(List.of("clearall"), server.tabComplete(admin, "psmenu CL"));
        assertEquals(List.of("confirm"), server.tabComplete(admin, "psmenu clearall c"));
        assertEquals(List.of(), server.tabComplete(alex, "psmenu clearall "));
    }
}
