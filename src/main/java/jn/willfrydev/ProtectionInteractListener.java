/*
 * Opens a 54-slot protection editing menu when a sneaking player right-clicks a bedrock or coal
 * ore block, and cancels that interaction. The menu is a glass-pane frame whose inner area is
 * cleared and partly filled with named buttons. Its title carries a fixed region id, and no
 * inventory holder is attached.
 */
package jn.willfrydev;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProtectionInteractListener implements Listener {

    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Both conditions must hold, so a plain right-click or a sneaking left-click passes
        // through untouched.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && player.isSneaking()) {

            Block block = event.getClickedBlock();
            if (block == null) return;

            if (block.getType() == Material.BEDROCK || block.getType() == Material.COAL_ORE) {

                event.setCancelled(true);

                // The region id is a fixed string and is not derived from the clicked block, so
                // every qualifying click opens the menu for the same region.
                String regionName = "ps8277x72y5548z";

                openProtectionMenu(player, regionName);
            }
        }
    }

    private void openProtectionMenu(Player player, String regionName) {
        // With a null holder the inventory carries no PsMenuHolder context; only the title names
        // the region.
        Inventory menu = Bukkit.createInventory(null, 54, "☀ Editando... (" + regionName + ")");

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ", null);

        // Every slot starts as a pane with a blank name, so unused positions show as a frame.
        for (int i = 0; i < 54; i++) {
            menu.setItem(i, filler);
        }

        // A slot index is row * 9 + column, and these are columns 1 to 7 of rows 1 to 4 (for
        // example 19 = 2 * 9 + 1). This leaves a one-slot pane border and a bottom row made only
        // of panes.
        int[] emptySlots = {
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34,
                37, 38, 39, 40, 41, 42, 43
        };

        for (int slot : emptySlots) {
            // Air empties the inner slots, so the buttons placed below are the only items inside
            // the frame.
            menu.setItem(slot, new ItemStack(Material.AIR));
        }

        // This class handles no inventory clicks, so here the buttons carry only their names and
        // lore.
        menu.setItem(10, createItem(Material.BEDROCK, "§fProtección §8▸ §a" + regionName,
                Arrays.asList("§7Editor | Información", "", "§fEstas editando tu protección.")));

        menu.setItem(12, createItem(Material.SHEARS, "§fProtección §8▸ §cBaneados",
                Arrays.asList("§8Botón | Editor", "", "§fPodras ver la lista de baneados", "§fde tu protección.", "", "§e▸ ¡Click para ver!")));

        menu.setItem(13, createItem(Material.RED_BANNER, "§fProtección §8▸ §cDueños",
                Arrays.asList("§8Botón | Editor", "", "§fPodras ver la lista de dueños", "§fde tu protección.", "", "§e▸ ¡Click para ver!")));

        menu.setItem(14, createItem(Material.LEAD, "§fProtección §8▸ §cSethome",
                Arrays.asList("§8Botón | Editor", "", "§fPodras establecer el home", "§fde tu protección.", "", "§e▸ ¡Click para establecer!")));

        menu.setItem(15, createItem(Material.SLIME_BALL, "§fProtección §8▸ §cVer bordes",
                Arrays.asList("§8Botón | Editor", "", "§fPodras ver los bordes", "§fde tu protección.", "", "§e▸ ¡Click para ver!")));

        menu.setItem(16, createItem(Material.NAME_TAG, "§fProtección §8▸ §cRenombrar",
                Arrays.asList("§8Botón | Editor", "", "§fPodras renombrar tu protección.", "§c¡No uses codigos de color!", "", "§e▸ ¡Click para renombrar!")));

        menu.setItem(19, createItem(Material.ENDER_PEARL, "§fProtección §8▸ §cTeletransporte",
                Arrays.asList("§8Botón | Editor", "", "§fPodras teletransportarte", "§fa tu protección.", "", "§e▸ ¡Click para ir!")));

        menu.setItem(22, createItem(Material.OAK_DOOR, "§fProtección §8▸ §cMiembros",
                Arrays.asList("§8Botón | Editor", "", "§fPodras ver la lista de miembros", "§fde tu protección.", "", "§e▸ ¡Click para ver!")));

        player.openInventory(menu);
    }

    /**
     * Item meta can be null, as it is for air, and then the bare item is returned; a null lore
     * leaves the lore unset.
     */
    private ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore != null) meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}
