/*
 * Covers the events fired when protections are placed, broken, entered and left, and the repeating
 * tasks that push back banned players and show particles over hidden blocks. It also covers the
 * API's menu openers and the colour and placeholder helpers. Tests move players, then advance
 * ticks so the tasks can run, and match on the lines each player received. Two tests edit
 * config.yml with writeBeforeStart before starting.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import jn.willfrydev.api.xPsMenuAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** ProtectionStones events, the two repeating tasks, the API and PlaceholderAPI (jobs 15 to 20). */
class RegionTaskTest extends HostTest {

    @Test
    void placingAndBreakingAProtectionBlockSendsTheMessages() throws Exception {
        start(true);
        Player alex = owner("Alex");
        assertTrue(saw(alex, "✔ Protección creada."));
        server.breakBlock(alex, 100, 64, 100);
        assertTrue(saw(alex, "✘ Protección eliminada."));
    }

    @Test
    void enteringAndLeavingAnotherPlayersRegionSendsTheRegionMessages() throws Exception {
        start(true);
        owner("Alex");
        Player bea = server.join("Bea");
        // Entering another player's region sends exactly three lines in this order: chat with the
        // prefix, a title, and an action-bar line.
        server.move(bea, 105, 64, 105, null);
        server.tick(10);
        assertEquals(List.of("[xPsMenu] Entraste a la protección de Alex.", "[título] Protección | De Alex",
                "[barra] Estás en la protección de Alex"), bea.received);
        server.move(bea, 0, 64, 0, null);
        server.tick(10);
        assertTrue(saw(bea, "[xPsMenu] Saliste de la protección de Alex."));
        assertTrue(saw(bea, "[título] Saliste | De la protección de Alex"));
        assertTrue(saw(bea, "[barra] Ya no estás en la protección de Alex"));
    }

    @Test
    void regionMessagesStayOffWhenDisabledAtStartAndAFalsePrefixDropsOut() throws Exception {
        // With region messages disabled at start, 40 ticks inside the region send Bea nothing.
        writeBeforeStart("config.yml", "  enabled: true", "  enabled: false");
        start(true);
        owner("Alex");
        Player bea = server.join("Bea");
        server.move(bea, 105, 64, 105, null);
        server.tick(40);
        assertTrue(bea.received.isEmpty(), bea.received.toString());

        // A prefix of "FALSE" drops the prefix from every message, including the console's reload
        // reply.
        writeBeforeStart("config.yml", "prefix: \"&8[&#FFB3BAxPsMenu&8] \"", "prefix: \"FALSE\"");
        start(true);
        owner("Alex");
        bea = server.join("Bea");
        server.move(bea, 105, 64, 105, null);
        server.tick(10);
        assertTrue(saw(bea, "Entraste a la protección de Alex."));
        assertFalse(saw(bea, "FALSE"));
        server.command(server.getConsoleSender(), "psmenu reload");
        assertTrue(server.getConsoleSender().received.contains("Archivos recargados."));
    }

    @Test
    void aBannedPlayerIsPushedBackAndToldOncePerEntryButNotAnAdmin() throws Exception {
        start(true);
        owner("Alex");
        Player bea = server.join("Bea"), admin = server.join("Admin");
        admin.addPermission("psmenu.admin");
        // Bea and Admin are banned straight through the data config, with no command.
        plugin.getDataConfig().set("regions." + REGION + ".banned", List.of(bea.getUniqueId().toString(), admin.getUniqueId().toString()));
        server.move(bea, 105, 64, 105, null);
        server.move(admin, 105, 64, 105, null);
        // In 30 ticks Bea is pushed back three times, one push for every 10 ticks. The stop
        // message and the sound come once for each entry.
        server.tick(30);
        assertEquals(3, count(bea, "[empuje] 0.00 0.50 -1.50"));
        assertEquals(1, count(bea, "¡ALTO! Estás baneado de esta protección."));
        assertEquals(1, count(bea, "[sonido] ENTITY_VILLAGER_NO"));
        assertFalse(saw(bea, "Entraste"));
        server.move(bea, 0, 64, 0, null);
        server.tick(10);
        assertFalse(saw(bea, "Saliste"));
        // Leaving sends no exit message, and coming back counts as a new entry that warns again.
        // Admin holds psmenu.admin, so he is never pushed and gets the normal entry message.
        server.move(bea, 105, 64, 105, null);
        server.tick(10);
        assertEquals(2, count(bea, "¡ALTO!"));
        assertFalse(saw(admin, "empuje"));
        assertTrue(saw(admin, "Entraste a la protección de Alex."));
    }

    @Test
    void aHiddenBlockShowsParticlesOnlyToItsOwnerWithin30Blocks() throws Exception {
        start(true);
        Player alex = owner("Alex"), bea = server.join("Bea");
        server.move(bea, 100, 65, 102, null);
        server.tick(20);
        assertFalse(saw(alex, "ENCHANTMENT_TABLE"));
        // Particles appear only once the block is hidden, and only Alex as owner sees them. Five
        // appear at the block centre, 0.2 above its top.
        server.command(alex, "ps hide");
        server.tick(40);
        assertTrue(saw(alex, "[partículas] ENCHANTMENT_TABLE x5 en world 100.5 65.2 100.5"));
        assertFalse(saw(bea, "ENCHANTMENT_TABLE"));
        alex.received.clear();
        // At z 131, Alex is 30.5 blocks from the particle point at z 100.5. That is past the 30
        // block range, so no particles are sent.
        server.move(alex, 100, 65, 131, null);
        server.tick(40);
        assertFalse(saw(alex, "ENCHANTMENT_TABLE"));
    }

    @Test
    void theApiOpensTheEditorAndTheSelector() throws Exception {
        start(true);
        Player alex = owner("Alex");
        xPsMenuAPI.openMainMenu(alex, REGION);
        assertTrue(title(alex).contains("Editando... (" + REGION + ")"));
        xPsMenuAPI.openSelector(alex);
        assertTrue(title(alex).contains("☀ xPsMenu"));
    }

    @Test
    void textsTakePlaceholdersOnlyWithPlaceholderApi() throws Exception {
        start(true);
        Player alex = server.join("Alex");
        new PlaceholderExpansion() {
            public String getIdentifier() { return "prueba"; }
            public String getAuthor() { return "test"; }
            public String getVersion() { return "1"; }
            public String onPlaceholderRequest(Player player, String params) { return player.getName() + "-" + params; }
        }.register();
        // With PlaceholderAPI the registered expansion fills %prueba_nombre%. After a restart
        // without it, the text keeps the placeholder and only the colour code changes.
        assertEquals("§aAlex-nombre", Utils.colorPapi(alex, "&a%prueba_nombre%"));
        start(false);
        assertEquals("§a%prueba_nombre%", Utils.colorPapi(server.join("Alex"), "&a%prueba_nombre%"));
    }

    @Test
    void colorTurnsHexAndAmpersandCodesIntoSectionCodes() {
        // Both "&#RRGGBB" and a bare "#RRGGBB" become the §x form with one § before each hex
        // digit. "&l" becomes "§l", and null gives an empty string.
        assertEquals("§x§F§F§0§0§0§0Hola §x§F§F§0§0§0§0y §lfin", Utils.color("&#FF0000Hola #FF0000y &lfin"));
        assertEquals("", Utils.color(null));
    }
}
