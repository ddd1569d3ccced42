/*
 * Drives the menus and chat prompts through clicks, block use, chat and ticks, using the default
 * menu files. Most tests build on owner(), which places a protection with the fixed id REGION at
 * 100,64,100 of "world". They then open the editor through the API or by a sneaking use of the
 * block. slot() turns a menu slot into plain text so assertions can match on the material, the
 * name and the lore. Many steps call server.tick before reading a slot or a title, because menus
 * redraw or reopen some ticks after a click or an answer.
 */
package jn.willfrydev;

import static org.junit.jupiter.api.Assertions.*;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jn.willfrydev.api.xPsMenuAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The menus and chat prompts (jobs 7 to 14) with the default menu files. */
class MenuTest extends HostTest {

    /**
     * Looks the protection made by owner() up by its id in "world" each time, so every call sees
     * the current flags, owners and members.
     */
    ProtectedRegion region() { return regions(server.getWorld("world")).getRegion(REGION); }

    /**
     * Renders one slot of the open top inventory as text. An empty slot gives "null". An item
     * without meta gives only its type, such as "AIR". Otherwise it gives the type, then the
     * display name and each lore line joined by " | ", with colour codes stripped.
     */
    static String slot(Player p, int slot) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null || item.getItemMeta() == null) return String.valueOf(item == null ? null : item.getType());
        return item.getType() + " " + ChatColor.stripColor(item.getItemMeta().getDisplayName() + " | " + String.join(" | ", item.getItemMeta().getLore()));
    }

    @Test
    void shiftRightClickOnOwnProtectionBlockOpensTheEditor() throws Exception {
        start(true);
        Player alex = owner("Alex"), bea = server.join("Bea");
        // The last argument is whether the player sneaks. A plain use of the block opens nothing,
        // and only a sneaking use opens the editor.
        server.use(alex, 100, 64, 100, false);
        assertNull(title(alex));
        server.use(alex, 100, 64, 100, true);
        assertTrue(title(alex).contains("Editando... (" + REGION + ")"));
        assertTrue(slot(alex, 10).startsWith("EMERALD_ORE Protección ▸ " + REGION), slot(alex, 10));
        assertTrue(slot(alex, 10).contains("Estado: Visible ✔"));
        // Opening the editor records the block's material in data.yml. The region list later reads
        // that material.
        assertTrue(Files.readString(new File(folder, "plugins/xPsMenu/data.yml").toPath()).contains("material: EMERALD_ORE"));
        alex.closeInventory();
        // A second sneaking use right after the first falls inside the cooldown, so no menu opens
        // and the wait message is sent.
        server.use(alex, 100, 64, 100, true);
        assertNull(title(alex));
        assertTrue(saw(alex, "Espera"));

        // Bea owns no part of the region, so she is refused with a message and the villager "no"
        // sound.
        server.use(bea, 100, 64, 100, true);
        assertNull(title(bea));
        assertTrue(saw(bea, "No eres dueño de esta protección."));
        assertTrue(saw(bea, "[sonido] ENTITY_VILLAGER_NO"));

        // The API opens the editor at once, even though Alex is still inside the cooldown from the
        // block use.
        xPsMenuAPI.openMainMenu(alex, REGION);
        // Left click on the block item hides the protection and right click shows it again. Each
        // check waits 10 ticks for the slot to redraw.
        server.click(alex, 10, ClickType.LEFT);
        server.tick(10);
        assertTrue(slot(alex, 10).startsWith("EMERALD_ORE"));
        assertTrue(slot(alex, 10).contains("Estado: Oculto ✘"));
        server.click(alex, 10, ClickType.RIGHT);
        server.tick(10);
        assertTrue(slot(alex, 10).contains("Estado: Visible ✔"));
    }

    @Test
    void flagsMenuAllowsOnLeftAndDeniesOnRightClickForOwnersOnly() throws Exception {
        start(true);
        Player alex = owner("Alex"), bea = server.join("Bea");
        // Looks up WorldGuard's "entry" state flag by name, so the test can read it straight from
        // the region.
        StateFlag entry = (StateFlag) Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), "entry");
        xPsMenuAPI.openMainMenu(alex, REGION);
        // Slot 25 of the editor opens the flags menu, where slot 10 holds "entry". It starts
        // unset, shown as the default state.
        server.click(alex, 25, ClickType.LEFT);
        assertTrue(title(alex).contains("Flags (" + REGION + ")"));
        assertTrue(slot(alex, 10).contains("Estado: Por defecto ⚬"));
        server.click(alex, 10, ClickType.LEFT);
        assertEquals(StateFlag.State.ALLOW, region().getFlag(entry));
        server.tick(10);
        assertTrue(slot(alex, 10).contains("Estado: Permitido ✔"));
        server.click(alex, 10, ClickType.RIGHT);
        assertEquals(StateFlag.State.DENY, region().getFlag(entry));
        server.tick(10);
        assertTrue(slot(alex, 10).contains("Estado: No permitido ✘"));

        // Bea can open the menus through the API, but her click does not change the flag, which
        // stays DENY.
        xPsMenuAPI.openMainMenu(bea, REGION);
        server.click(bea, 25, ClickType.LEFT);
        server.click(bea, 10, ClickType.LEFT);
        assertEquals(StateFlag.State.DENY, region().getFlag(entry));
    }

    @Test
    void regionListShowsOwnAndMemberRegionsByFilterAndActsOnClicks() throws Exception {
        start(true);
        Player alex = owner("Alex"), carl = server.join("Carl");
        // Carl's own protection at 300,64,300 gets Alex as a member. Then Alex places seven more
        // protections, at x 1030 to 1210 in steps of 30.
        server.place(carl, Material.GOLD_BLOCK, 300, 64, 300);
        server.move(carl, 300, 65, 300, null);
        server.command(carl, "ps add Alex");
        for (int i = 1; i <= 7; i++) server.place(alex, Material.DIAMOND_ORE, 1000 + 30 * i, 64, 0);
        // Only REGION has its editor opened, so only it has a material stored. Every other entry
        // in the list shows BEDROCK.
        server.use(alex, 100, 64, 100, true);
        xPsMenuAPI.openSelector(alex);
        server.click(alex, 13, ClickType.LEFT);
        assertTrue(title(alex).contains("Tus protecciones"));
        // Under the "all" filter the nine regions fill slots 10 to 16 and then 19 to 20. Slot 17
        // is border glass, so REGION, ps300, and ps1030 to ps1150 fill the first row, and ps1180
        // and ps1210 come after the border.
        assertTrue(slot(alex, 10).startsWith("EMERALD_ORE Protección ▸ " + REGION + " | ID: " + REGION + " | Mundo: world | Dueños: 1 | Miembros: 0"), slot(alex, 10));
        assertTrue(slot(alex, 11).startsWith("BEDROCK Protección ▸ ps300x64y300z"));
        assertTrue(slot(alex, 16).startsWith("BEDROCK Protección ▸ ps1150x64y0z"));
        assertTrue(slot(alex, 17).startsWith("GRAY_STAINED_GLASS_PANE"));
        assertTrue(slot(alex, 19).startsWith("BEDROCK Protección ▸ ps1180x64y0z"));
        assertTrue(slot(alex, 20).startsWith("BEDROCK Protección ▸ ps1210x64y0z"));
        assertTrue(slot(alex, 4).contains("> TODOS | Dueños | Miembros"));

        // Left click on slot 4 cycles the filter from all to owners to members and back. Under
        // owners Carl's region drops out, so ps1030 moves up to 11 and slot 20 is left empty.
        server.click(alex, 4, ClickType.LEFT);
        assertTrue(slot(alex, 4).contains("TODOS | > Dueños | Miembros"));
        assertTrue(slot(alex, 11).startsWith("BEDROCK Protección ▸ ps1030x64y0z"));
        assertTrue(slot(alex, 19).startsWith("BEDROCK Protección ▸ ps1210x64y0z"));
        assertEquals("null", slot(alex, 20));
        server.click(alex, 4, ClickType.LEFT);
        // Under members only Carl's region remains. Right click there is refused, because right
        // click opens the editor and Alex is not its owner.
        assertTrue(slot(alex, 10).contains("ps300x64y300z"));
        assertEquals("null", slot(alex, 11));
        server.click(alex, 10, ClickType.RIGHT);
        assertTrue(saw(alex, "No eres dueño de esta protección."));
        server.click(alex, 4, ClickType.LEFT);
        assertTrue(slot(alex, 4).contains("> TODOS"));
        // Under "all" again, right click on Alex's own REGION opens its editor.
        server.click(alex, 10, ClickType.RIGHT);
        assertTrue(title(alex).contains("Editando... (" + REGION + ")"));

        // Back from the editor to the list. A left click on Carl's region runs "/ps home" as Alex.
        // That puts Alex at the block centre, one block above it, and closes the menu.
        server.click(alex, 45, ClickType.LEFT);
        server.click(alex, 11, ClickType.LEFT);
        assertTrue(server.commandLog.contains("Alex issued server command: /ps home ps300x64y300z"));
        assertTrue(saw(alex, "[teletransporte] world 300.5 65.0 300.5"));
        assertNull(title(alex));
    }

    @Test
    void playerListsOpenTheManageMenuToRemoveOrBan() throws Exception {
        start(true);
        Player alex = owner("Alex");
        Player bea = server.join("Bea"), carl = server.join("Carl");
        server.command(alex, "ps add Bea");
        server.command(alex, "ps add Carl");
        xPsMenuAPI.openMainMenu(alex, REGION);
        // Slot 13 of the editor opens the owners list, whose title shows the count. Slot 10 of a
        // player list opens the manage menu for that player, and slot 29 there is the remove
        // button.
        server.click(alex, 13, ClickType.LEFT);
        assertTrue(title(alex).contains("Dueños de " + REGION + " (1)"));
        assertTrue(slot(alex, 10).startsWith("PLAYER_HEAD Alex | Jugador de la protección |  | Rol: Dueño"));
        server.click(alex, 10, ClickType.LEFT);
        assertTrue(title(alex).contains("Gestionar: Alex"));
        assertTrue(slot(alex, 13).contains("Rol: Dueño"));
        server.click(alex, 29, ClickType.LEFT);
        // The region's own owner cannot be removed, so Alex stays an owner.
        assertTrue(saw(alex, "¡No puedes eliminar al dueño de la protección!"));
        assertTrue(region().getOwners().contains(alex.getUniqueId()));
        server.command(alex, "ps addowner Bea");
        xPsMenuAPI.openMainMenu(alex, REGION);
        server.click(alex, 13, ClickType.LEFT);
        // After Bea becomes a second owner she sits in slot 11. Removing her runs "/ps removeowner
        // Bea" as Alex.
        server.click(alex, 11, ClickType.LEFT);
        server.click(alex, 29, ClickType.LEFT);
        assertFalse(region().getOwners().contains(bea.getUniqueId()));
        assertTrue(server.commandLog.contains("Alex issued server command: /ps removeowner Bea"));

        xPsMenuAPI.openMainMenu(alex, REGION);
        // Slot 22 of the editor opens the members list. Slot 36 of the manage menu goes back to
        // that list, and removing the member in slot 10, Bea, runs "/ps remove Bea".
        server.click(alex, 22, ClickType.LEFT);
        assertTrue(title(alex).contains("Miembros de " + REGION + " (2)"));
        server.click(alex, 11, ClickType.LEFT);
        assertTrue(title(alex).contains("Gestionar: Carl"));
        server.click(alex, 36, ClickType.LEFT);
        assertTrue(title(alex).contains("Miembros de"));
        server.click(alex, 10, ClickType.LEFT);
        server.click(alex, 29, ClickType.LEFT);
        assertFalse(region().getMembers().contains(bea.getUniqueId()));
        assertTrue(server.commandLog.contains("Alex issued server command: /ps remove Bea"));

        // Carl is banned twice with slot 33, each time after he is added back. Each ban runs "/ps
        // remove Carl", yet the banned list holds his UUID only once.
        for (int i = 0; i < 2; i++) {
            xPsMenuAPI.openMainMenu(alex, REGION);
            server.click(alex, 22, ClickType.LEFT);
            server.click(alex, 10, ClickType.LEFT);
            server.click(alex, 33, ClickType.LEFT);
            server.command(alex, "ps add Carl");
        }
        assertEquals(List.of(carl.getUniqueId().toString()), plugin.getDataConfig().getStringList("regions." + REGION + ".banned"));
        assertTrue(saw(alex, "Carl fue baneado de la protección."));
        assertEquals(2, server.commandLog.stream().filter(c -> c.equals("Alex issued server command: /ps remove Carl")).count());

        xPsMenuAPI.openMainMenu(alex, REGION);
        // Slot 12 of the editor opens the banned list. Removing an entry there takes the UUID out
        // of data.yml's banned list.
        server.click(alex, 12, ClickType.LEFT);
        assertTrue(title(alex).contains("Baneados de " + REGION + " (1)"));
        server.click(alex, 10, ClickType.LEFT);
        assertTrue(slot(alex, 13).contains("Rol: Baneado"));
        server.click(alex, 29, ClickType.LEFT);
        assertTrue(saw(alex, "Jugador quitado de la lista."));
        assertEquals(List.of(), plugin.getDataConfig().getStringList("regions." + REGION + ".banned"));
    }

    /** Opens the editor, then the list at listSlot, clicks its add button and answers in chat. */
    void answer(Player p, int listSlot, String text) {
        // The rename prompt is slot 16 of the editor itself. For the lists, listSlot opens a list
        // and 53 is its add button. The prompt closes the menu, and the next chat line is taken as
        // the answer.
        xPsMenuAPI.openMainMenu(p, REGION);
        server.click(p, listSlot, ClickType.LEFT);
        server.click(p, listSlot == 16 ? 16 : 53, ClickType.LEFT);
        assertNull(title(p));
        server.chat(p, text);
    }

    @Test
    void chatPromptsTakeTheNextLineOnly() throws Exception {
        start(true);
        Player alex = owner("Alex"), bea = server.join("Bea"), carl = server.join("Carl");
        // The answer is not broadcast, so Bea never sees "Mi casa". The editor title then uses the
        // new name instead of the id.
        answer(alex, 16, "Mi casa");
        assertTrue(saw(alex, "Protección renombrada a Mi casa."));
        assertFalse(saw(bea, "Mi casa"));
        xPsMenuAPI.openMainMenu(alex, REGION);
        assertTrue(title(alex).contains("Editando... (Mi casa)"));

        // Answers are tried in turn: a cancel word, an unknown name, the owner himself, and then a
        // real player who is added as a member.
        answer(alex, 22, "cancelar");
        assertTrue(saw(alex, "Acción cancelada."));
        answer(alex, 22, "Nadie");
        assertTrue(saw(alex, "✘ El jugador no existe o nunca ha entrado al servidor."));
        answer(alex, 22, "Alex");
        assertTrue(saw(alex, "¡El jugador ya es dueño de esta protección!"));
        answer(alex, 22, "Bea");
        assertTrue(region().getMembers().contains(bea.getUniqueId()));
        assertTrue(saw(alex, "Bea ahora es miembro de la protección."));
        // The members list reopens 15 ticks after the answer. At 14 ticks no menu is open yet.
        server.tick(14);
        assertNull(title(alex));
        server.tick(1);
        assertTrue(title(alex).contains("Miembros de Mi casa (1)"));

        answer(alex, 13, "Alex");
        assertTrue(saw(alex, "Ya eres dueño de esta protección."));
        answer(alex, 13, "Bea");
        assertTrue(region().getOwners().contains(bea.getUniqueId()));
        server.tick(15);
        assertTrue(title(alex).contains("Dueños de Mi casa (2)"));

        answer(alex, 12, "Bea");
        assertTrue(saw(alex, "¡No puedes banear al dueño de la protección!"));
        // "CANCEL" in another case and language also cancels, which brings the count of cancel
        // messages to two.
        answer(alex, 12, "CANCEL");
        answer(alex, 12, "Carl");
        assertEquals(List.of(carl.getUniqueId().toString()), plugin.getDataConfig().getStringList("regions." + REGION + ".banned"));
        server.tick(15);
        assertTrue(title(alex).contains("Baneados de Mi casa (1)"));
        assertEquals(2, count(alex, "Acción cancelada."));
        // With no prompt pending, chat reaches the other players as usual.
        server.chat(alex, "hola");
        assertTrue(saw(bea, "<Alex> hola"));
    }

    @Test
    void teleportButtonCountsDownAndMovingCancelsItButNotForBypass() throws Exception {
        start(true);
        Player alex = owner("Alex");
        xPsMenuAPI.openMainMenu(alex, REGION);
        // Slot 19 starts a 3 second countdown, which is 60 ticks. Nothing happens at tick 59, and
        // at tick 60 the player lands at the block centre one block above it.
        server.click(alex, 19, ClickType.LEFT);
        assertTrue(saw(alex, "Teletransportando en 3 segundos"));
        server.tick(59);
        assertFalse(saw(alex, "[teletransporte]"));
        server.tick(1);
        assertTrue(saw(alex, "[teletransporte] world 100.5 65.0 100.5"));

        xPsMenuAPI.openMainMenu(alex, REGION);
        server.click(alex, 19, ClickType.LEFT);
        server.tick(25);
        // Moving two blocks at tick 25 of a second countdown cancels it, so the teleport count
        // stays at 1.
        server.move(alex, 102, 65, 100, null);
        server.tick(40);
        assertTrue(saw(alex, "Teletransporte cancelado: te moviste."));
        assertEquals(1, count(alex, "[teletransporte]"));

        // With psmenu.bypass the teleport happens on the click itself, with no countdown.
        alex.addPermission("psmenu.bypass");
        xPsMenuAPI.openMainMenu(alex, REGION);
        server.click(alex, 19, ClickType.LEFT);
        assertEquals(2, count(alex, "[teletransporte]"));
        assertTrue(saw(alex, "Teletransportado."));
    }

    @Test
    void configuredActionsRunInOrder() throws Exception {
        // selector.yml is written before the start, and the menu shows its custom items. Start
        // therefore leaves a file that already exists in place.
        File selector = new File(folder, "plugins/xPsMenu/selector.yml");
        selector.getParentFile().mkdirs();
        Files.writeString(selector.toPath(), String.join("\n", "menu:", "  title: Acciones", "  size: 9", "  items:",
                "    0: {material: STONE, name: a, action: '[PLAYER] psmenu help;[CONSOLE] psmenu clearall %player%;[MESSAGE] messages.no-access;[MESSAGE] &aHola'}",
                "    1: {material: STONE, name: b, action: '[OPEN_MENU] flags'}",
                "    2: {material: STONE, name: c, action_left: '[MESSAGE] izquierda', action_right: '[CLOSE]'}"));
        start(true);
        Player alex = server.join("Alex");
        xPsMenuAPI.openSelector(alex);
        // With no per-click key, the "action" list runs in order for any click, shift-right
        // included. [PLAYER] runs as the player, [CONSOLE] runs as the console with %player%
        // replaced, "messages.no-access" is read as a config key, and "&aHola" is sent coloured.
        server.click(alex, 0, ClickType.SHIFT_RIGHT);
        assertTrue(saw(alex, "/psmenu help » Muestra esta ayuda."));
        assertTrue(server.commandLog.contains("CONSOLE issued server command: /psmenu clearall Alex"));
        assertEquals(List.of("No eres dueño de esta protección.", "Hola"), alex.received.subList(alex.received.size() - 2, alex.received.size()));
        // action_left and action_right pick an action by click side. Right click here runs
        // [CLOSE].
        server.click(alex, 2, ClickType.LEFT);
        assertTrue(saw(alex, "izquierda"));
        server.click(alex, 2, ClickType.RIGHT);
        assertNull(title(alex));

        xPsMenuAPI.openSelector(alex);
        // [OPEN_MENU] flags opens the flags menu with no region, shown as "N/A". Its items still
        // show the default state.
        server.click(alex, 1, ClickType.LEFT);
        assertTrue(title(alex).contains("Flags (N/A)"));
        assertTrue(slot(alex, 23).contains("Estado: Por defecto ⚬"));
    }

    @Test
    void menuItemsCannotBeTakenOrDragged() throws Exception {
        start(true);
        Player alex = owner("Alex");
        alex.getInventory().setItem(0, new ItemStack(Material.STONE));
        xPsMenuAPI.openMainMenu(alex, REGION);
        // Raw slot 54 lies past the 54 menu slots, in Alex's own inventory. After all three clicks
        // the menu items stay and the stone stays in his slot 0.
        server.click(alex, 0, ClickType.LEFT);
        server.click(alex, 14, ClickType.SHIFT_LEFT);
        server.click(alex, 54, ClickType.LEFT);
        assertTrue(slot(alex, 0).startsWith("GRAY_STAINED_GLASS_PANE"));
        assertTrue(slot(alex, 14).startsWith("LEAD"));
        assertEquals(Material.STONE, alex.getInventory().getItem(0).getType());
        alex.setItemOnCursor(new ItemStack(Material.STONE));
        // A drag onto slot 11 leaves that slot as AIR and keeps the stone on the cursor.
        server.drag(alex, 11);
        assertEquals("AIR", slot(alex, 11));
        assertEquals(Material.STONE, alex.getItemOnCursor().getType());
    }
}
