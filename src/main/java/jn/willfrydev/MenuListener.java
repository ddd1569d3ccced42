/*
 * Builds and drives chest-inventory menus for ProtectionStones regions stored in WorldGuard.
 * Sneak-right-clicking an owned protection block records its material and opens the main "gui"
 * menu, and other menus are reached through configured actions. Each menu is laid out from a YAML
 * config and tagged with a PsMenuHolder that carries its menu type, region id, block material and
 * target player name. A later click reads that holder back, along with the region id stored on
 * region-list items. onInventoryClick cancels item movement, maps the clicked slot to an action
 * string and hands it to executeActions, which runs commands, toggles flags, edits the banned list
 * in the data config or opens further menus. The region list and player lists gather their data on
 * an async task and then build or fill the inventory back on the main thread, and the only state
 * kept here between calls is each player's region-list filter.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import dev.espi.protectionstones.PSRegion;
import dev.espi.protectionstones.ProtectionStones;
import dev.espi.protectionstones.event.PSCreateEvent;
import dev.espi.protectionstones.event.PSRemoveEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class MenuListener implements Listener {

    /**
     * Source of every config file, the data file holding block materials and banned lists, the
     * interaction cooldown and the per-player maps filled by the rename and add actions.
     */
    private final xPsMenu plugin;
    /**
     * Region-list filter per player UUID, one of "ALL", "OWNER" or "MEMBER"; a missing entry is
     * read as "ALL", and [CHANGE_FILTER] is the only writer.
     */
    private final HashMap<UUID, String> listFilters = new HashMap<>();

    public MenuListener(xPsMenu plugin) {
        this.plugin = plugin;
    }

    /**
     * Plays the sound named at the given config path at the player's location, with volume 0.3 and
     * pitch 1. A missing, empty or "none" value plays nothing. The name is upper-cased first, so
     * "ui_button_click" matches UI_BUTTON_CLICK, and a name that is not a Sound constant is
     * dropped through the caught IllegalArgumentException.
     */
    private void playSoundSafe(Player player, String path) {
        String soundName = plugin.getConfig().getString(path);
        if (soundName != null && !soundName.isEmpty() && !soundName.equalsIgnoreCase("none")) {
            try { player.playSound(player.getLocation(), Sound.valueOf(soundName.toUpperCase()), 0.3f, 1f); } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Same config lookup and skip rules as the sound helper, but spawns count particles of the
     * named type one block above the player's feet, spread 0.5 blocks on each axis with an extra
     * value of 0.1; an unknown particle name is ignored.
     */
    private void spawnParticleSafe(Player player, String path, int count) {
        String particleName = plugin.getConfig().getString(path);
        if (particleName != null && !particleName.isEmpty() && !particleName.equalsIgnoreCase("none")) {
            try { player.getWorld().spawnParticle(Particle.valueOf(particleName.toUpperCase()), player.getLocation().add(0, 1, 0), count, 0.5, 0.5, 0.5, 0.1); } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Turns a region's flag value into display text for lore. ALLOW and DENY map to the
     * configurable allow and deny messages, and any other set value is shown in yellow as its
     * toString. An unset flag, or a name that matches no registered flag, falls back to the
     * default message. For example, pvp set to DENY yields messages.flag-deny, or "&cNo permitido
     * ✘" when that key is absent.
     */
    private String getFlagState(ProtectedRegion pr, String flagName) {
        Flag<?> wgFlag = Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), flagName);
        if (wgFlag != null) {
            Object val = pr.getFlag(wgFlag);
            if (val != null) {
                if (val.toString().equalsIgnoreCase("ALLOW")) return plugin.getConfig().getString("messages.flag-allow", "&aPermitido ✔");
                if (val.toString().equalsIgnoreCase("DENY")) return plugin.getConfig().getString("messages.flag-deny", "&cNo permitido ✘");
                return "&e" + val.toString();
            }
        }
        return plugin.getConfig().getString("messages.flag-default", "&7Por defecto ⚬");
    }

    /**
     * Sends messages.region-created to the creating player when a ProtectionStones region is made;
     * an unset or empty message sends nothing, and events without a player are ignored.
     */
    @EventHandler public void onRegionCreate(PSCreateEvent event) {
        Player player = event.getPlayer();
        if (player != null) { 
            String msg = plugin.getConfig().getString("messages.region-created", "");
            if(!msg.isEmpty()) player.sendMessage(Utils.formatPapi(player, msg)); 
        }
    }
    
    /**
     * Same rule for region removal, using messages.region-removed.
     */
    @EventHandler public void onRegionRemove(PSRemoveEvent event) {
        Player player = event.getPlayer();
        if (player != null) { 
            String msg = plugin.getConfig().getString("messages.region-removed", "");
            if(!msg.isEmpty()) player.sendMessage(Utils.formatPapi(player, msg)); 
        }
    }

    /**
     * Entry point to the menus: only a right click on a block while sneaking is considered, and
     * only protection blocks react.
     */
    @EventHandler
    public void onBlockInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && player.isSneaking()) {
            Block block = event.getClickedBlock();
            if (block == null) return;
            
            if (ProtectionStones.isProtectBlock(block)) {
                // Cancelled before the cooldown check, so the block's normal right-click use is
                // blocked even when the cooldown refuses the menu; a protection block with no
                // region at its location is also just cancelled.
                event.setCancelled(true);
                if (!plugin.checkCooldown(player)) return;

                PSRegion region = PSRegion.fromLocation(block.getLocation());
                if (region != null) {
                    if (region.isOwner(player.getUniqueId())) {
                        // The block type is stored under regions.<id>.material and saved on every
                        // open, so menus opened later without a block at hand, such as from the
                        // region list or a refresh, can still show the protection's own block.
                        plugin.getDataConfig().set("regions." + region.getId() + ".material", block.getType().name());
                        plugin.saveData();
                        
                        // Passing the material name directly skips reading it back from the data
                        // file.
                        openMenu(player, "gui", region.getId(), block.getType().name());
                    } else {
                        // Non-owners, members included, get the no-access message and the error
                        // sound.
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.no-access")));
                        playSoundSafe(player, "sounds.error");
                    }
                }
            }
        }
    }

    /**
     * The string "null", not a null reference, is the marker that tells the four-argument form to
     * look up the stored block material.
     */
    public void openMenu(Player player, String menuType, String regionName) { openMenu(player, menuType, regionName, "null"); }

    /**
     * Builds one of the three region menus, "gui", "flags" or "selector", from its config and
     * opens it. Layout order matters: filler goes into every slot first, configured items
     * overwrite it, and for "gui" the inner area is then cleared unless an item is configured
     * there. %region% and %region_alias% are filled in the title, names and lore, and lore also
     * gets %hidden_status% and the %flag_...% values from the live WorldGuard region.
     */
    public void openMenu(Player player, String menuType, String regionName, String customBlockStr) {
        FileConfiguration configToUse = null;
        switch (menuType) {
            case "gui": configToUse = plugin.getGuiConfig(); break;
            case "flags": configToUse = plugin.getFlagsConfig(); break;
            case "selector": configToUse = plugin.getSelectorConfig(); break;
        }
        // Any other menu type opens nothing.
        if (configToUse == null) return;

        // A null or empty region becomes "N/A", which also skips the WorldGuard lookup below and
        // leaves the status and alias at their defaults.
        String safeRegionName = (regionName == null || regionName.isEmpty()) ? "N/A" : regionName;

        // With customBlockStr "null", a region whose data entry is DIAMOND_BLOCK shows
        // DIAMOND_BLOCK, and a region with no entry gets BEDROCK. A stored name that
        // Material.getMaterial does not know also ends up as BEDROCK below. The string itself, not
        // the fallback material, is what goes into the holder.
        if (customBlockStr == null || customBlockStr.equals("null")) {
            customBlockStr = plugin.getDataConfig().getString("regions." + safeRegionName + ".material", "BEDROCK");
        }
        Material dynamicMat = Material.getMaterial(customBlockStr);
        if (dynamicMat == null) dynamicMat = Material.BEDROCK;

        // Defaults kept when the region is not found or the lookup throws: status "&7Desconocido"
        // and the region id as alias.
        String hiddenStatus = "&7Desconocido";
        String regionAlias = safeRegionName;
        ProtectedRegion wgRegion = null;
        
        if (!safeRegionName.equals("N/A")) {
            try {
                // Only the world the player is standing in is searched, so a region id from
                // another world keeps the defaults and has no flag values.
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                if (rm != null && rm.hasRegion(safeRegionName)) {
                    wgRegion = rm.getRegion(safeRegionName);
                    PSRegion psr = PSRegion.fromWGRegion(player.getWorld(), wgRegion);
                    if (psr != null) {
                        // The hidden status and the ProtectionStones name come from the PSRegion
                        // wrapper; an empty name keeps the region id as the alias.
                        hiddenStatus = psr.isHidden() ? plugin.getConfig().getString("messages.status-hidden", "&cOculto ✘") : plugin.getConfig().getString("messages.status-visible", "&aVisible ✔");
                        String psName = psr.getName();
                        if (psName != null && !psName.isEmpty()) regionAlias = psName;
                    }
                }
            } catch (Exception ignored) {}
        }

        String titleRaw = configToUse.getString("menu.title", "&0Menu");
        String title = Utils.colorPapi(player, titleRaw.replace("%region%", safeRegionName).replace("%region_alias%", regionAlias));
        // Bukkit only accepts chest inventory sizes that are multiples of 9 up to 54, so menu.size
        // must be one of those.
        int size = configToUse.getInt("menu.size", 54);
        
        // The holder marks the inventory as one of these menus for the click and drag handlers and
        // carries the region id and block string that later actions reuse; there is no target
        // player here, hence "none".
        Inventory menu = Bukkit.createInventory(new PsMenuHolder(menuType, safeRegionName, customBlockStr, "none"), size, title);

        String fillerMatStr = configToUse.getString("menu.filler.material", "GRAY_STAINED_GLASS_PANE");
        Material fillerMat = Material.getMaterial(fillerMatStr);
        if (fillerMat != null) {
            ItemStack filler = new ItemStack(fillerMat);
            ItemMeta meta = filler.getItemMeta();
            if (meta != null) { meta.setDisplayName(Utils.colorPapi(player, configToUse.getString("menu.filler.name", " "))); filler.setItemMeta(meta); }
            // The same filler stack is placed in every slot; an unknown filler material leaves the
            // slots empty instead.
            for (int i = 0; i < size; i++) menu.setItem(i, filler);
        }

        ConfigurationSection menuItems = configToUse.getConfigurationSection("menu.items");
        if (menuItems != null) {
            // Each key under menu.items is a slot number. Keys that are not integers are skipped
            // by the NumberFormatException catch, and an unknown material skips just that item.
            for (String slotStr : menuItems.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(slotStr);
                    String path = "menu.items." + slotStr;
                    Material mat = Material.getMaterial(configToUse.getString(path + ".material", "STONE"));
                    // In the main menu slot 10 always shows the protection block's material,
                    // whatever material the config gives it.
                    if (menuType.equals("gui") && slotStr.equals("10")) mat = dynamicMat;
                    if (mat == null) continue;
                    
                    ItemStack item = new ItemStack(mat);
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        String name = configToUse.getString(path + ".name", "");
                        meta.setDisplayName(Utils.colorPapi(player, name.replace("%region%", safeRegionName).replace("%region_alias%", regionAlias)));
                        
                        List<String> lore = configToUse.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for (String l : lore) {
                            String processedLine = l.replace("%region%", safeRegionName)
                                                    .replace("%region_alias%", regionAlias)
                                                    .replace("%hidden_status%", hiddenStatus);
                            
                            // With a live region, exactly these twelve flag placeholders are
                            // filled by getFlagState; any other %flag_...% token is left as
                            // written.
                            if (wgRegion != null) {
                                processedLine = processedLine.replace("%flag_entry%", getFlagState(wgRegion, "entry"))
                                        .replace("%flag_mob-spawning%", getFlagState(wgRegion, "mob-spawning"))
                                        .replace("%flag_tnt%", getFlagState(wgRegion, "tnt"))
                                        .replace("%flag_wither-damage%", getFlagState(wgRegion, "wither-damage"))
                                        .replace("%flag_lava-flow%", getFlagState(wgRegion, "lava-flow"))
                                        .replace("%flag_fire-spread%", getFlagState(wgRegion, "fire-spread"))
                                        .replace("%flag_creeper-explosion%", getFlagState(wgRegion, "creeper-explosion"))
                                        .replace("%flag_pvp%", getFlagState(wgRegion, "pvp"))
                                        .replace("%flag_fall-damage%", getFlagState(wgRegion, "fall-damage"))
                                        .replace("%flag_interact%", getFlagState(wgRegion, "interact"))
                                        .replace("%flag_chest-access%", getFlagState(wgRegion, "chest-access"))
                                        .replace("%flag_ride%", getFlagState(wgRegion, "ride"));
                            } else {
                                // Without a region, every token of the form %flag_<letters and
                                // hyphens>% becomes the default flag text; for example
                                // "%flag_pvp%" and "%flag_use%" both read messages.flag-default.
                                processedLine = processedLine.replaceAll("%flag_[a-zA-Z-]+%", plugin.getConfig().getString("messages.flag-default", "&7Por defecto ⚬"));
                            }
                            coloredLore.add(Utils.colorPapi(player, processedLine));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    menu.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }

        if (menuType.equals("gui")) {
            // Rows two to five, columns two to eight: 28 inner slots that are set to air unless
            // the config defines an item there, leaving the filler around them as a border.
            int[] emptySlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
            for (int slot : emptySlots) {
                if (!configToUse.contains("menu.items." + slot)) menu.setItem(slot, new ItemStack(Material.AIR));
            }
        }

        player.openInventory(menu);
        // Open sound and particles are played for every menu type except "flags".
        if(!menuType.equals("flags")) { playSoundSafe(player, "sounds.menu-open"); spawnParticleSafe(player, "particles.menu-open", 15); }
    }

    /**
     * Opens the management menu for one player of a region, reached by clicking a head in a player
     * list. roleType is the list it came from, "owners", "members" or "banned", and any other
     * value is displayed as a member. The holder's menu type becomes "manage_" plus roleType, and
     * its target field holds the name that [REMOVE_PLAYER], [BAN_PLAYER] and [BACK_TO_LIST] read
     * back.
     */
    public void openManageMenu(Player player, String regionId, String targetName, String roleType) {
        FileConfiguration cfg = plugin.getManageConfig();
        if (cfg == null) return;

        String roleStr = roleType.equals("owners") ? "Dueño" : (roleType.equals("banned") ? "Baneado" : "Miembro");
        String titleRaw = cfg.getString("menu.title", "&0Manage");
        String title = Utils.colorPapi(player, titleRaw.replace("%target_name%", targetName));
        int size = cfg.getInt("menu.size", 45);
        
        // No block material is needed here, so the holder gets the "null" marker; %target_name%
        // and %target_role% are the only placeholders this menu fills.
        Inventory inv = Bukkit.createInventory(new PsMenuHolder("manage_" + roleType, regionId, "null", targetName), size, title);

        Material fillerMat = Material.getMaterial(cfg.getString("menu.filler.material", "GRAY_STAINED_GLASS_PANE"));
        if (fillerMat != null) {
            ItemStack filler = new ItemStack(fillerMat);
            ItemMeta fm = filler.getItemMeta();
            if (fm != null) { fm.setDisplayName(Utils.colorPapi(player, cfg.getString("menu.filler.name", " "))); filler.setItemMeta(fm); }
            // Unlike the list menus, this menu fills every slot with filler before the configured
            // items.
            for (int i = 0; i < size; i++) inv.setItem(i, filler);
        }

        ConfigurationSection items = cfg.getConfigurationSection("menu.items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String path = "menu.items." + key;
                    Material mat = Material.getMaterial(cfg.getString(path + ".material", "STONE"));
                    if (mat == null) continue;
                    
                    ItemStack item = new ItemStack(mat);
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        // Any configured PLAYER_HEAD item is given the target's skin; the cast
                        // holds because a player head's meta is a SkullMeta.
                        if (mat == Material.PLAYER_HEAD) {
                            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
                            ((SkullMeta)meta).setOwningPlayer(target);
                        }
                        meta.setDisplayName(Utils.colorPapi(player, cfg.getString(path + ".name", "").replace("%target_name%", targetName)));
                        List<String> lore = cfg.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for(String l : lore) {
                            coloredLore.add(Utils.colorPapi(player, l.replace("%target_name%", targetName).replace("%target_role%", roleStr)));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    inv.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }
        player.openInventory(inv);
        playSoundSafe(player, "sounds.menu-open");
    }

    /**
     * Opens the list of the player's protections across all worlds, narrowed by their current
     * filter. The frame is built and opened right away: border filler plus configured buttons,
     * where %filter_all%, %filter_members% and %filter_owners% mark the active filter. The
     * matching regions are collected on an async task and placed into the same open inventory on a
     * following main-thread task.
     */
    public void openRegionList(Player player) {
        String currentFilter = listFilters.getOrDefault(player.getUniqueId(), "ALL");
        FileConfiguration listCfg = plugin.getListConfig();
        if (listCfg == null) return;
        
        // The title is used as configured; the list has a single page, so regions beyond the inner
        // area are not shown.
        String title = Utils.colorPapi(player, listCfg.getString("menu.title", "&0☀ Tus protecciones [1/1]"));
        int size = listCfg.getInt("menu.size", 54);
        Inventory inv = Bukkit.createInventory(new PsMenuHolder("list", "N/A", "null", "none"), size, title);

        Material fillerMat = Material.getMaterial(listCfg.getString("menu.filler.material", "GRAY_STAINED_GLASS_PANE"));
        if (fillerMat != null) {
            ItemStack filler = new ItemStack(fillerMat);
            ItemMeta fm = filler.getItemMeta();
            if (fm != null) { fm.setDisplayName(Utils.colorPapi(player, listCfg.getString("menu.filler.name", " "))); filler.setItemMeta(fm); }
            for (int i = 0; i < size; i++) {
                // Only the border gets filler: the top row (0-8), the bottom row (for size 54,
                // slots 45-53, since i > 44), and columns 0 and 8 of every row, leaving the inner
                // slots free for region items.
                if (i < 9 || i > size - 10 || i % 9 == 0 || i % 9 == 8) inv.setItem(i, filler);
            }
        }

        ConfigurationSection items = listCfg.getConfigurationSection("menu.items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                try {
                    int slot = Integer.parseInt(key);
                    String path = "menu.items." + key;
                    Material mat = Material.getMaterial(listCfg.getString(path + ".material", "STONE"));
                    if (mat == null) continue;
                    
                    ItemStack item = new ItemStack(mat);
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.setDisplayName(Utils.colorPapi(player, listCfg.getString(path + ".name", "")));
                        List<String> lore = listCfg.getStringList(path + ".lore");
                        List<String> coloredLore = new ArrayList<>();
                        for(String l : lore) {
                            String activeColor = "&a> ", inactiveColor = "&8";
                            // The active filter is prefixed with green "> " and the others are
                            // grey; the labels are fixed text, not config.
                            l = l.replace("%filter_all%", (currentFilter.equals("ALL") ? activeColor : inactiveColor) + "TODOS");
                            l = l.replace("%filter_members%", (currentFilter.equals("MEMBER") ? activeColor : inactiveColor) + "Miembros");
                            l = l.replace("%filter_owners%", (currentFilter.equals("OWNER") ? activeColor : inactiveColor) + "Dueños");
                            coloredLore.add(Utils.colorPapi(player, l));
                        }
                        meta.setLore(coloredLore);
                        item.setItemMeta(meta);
                    }
                    inv.setItem(slot, item);
                } catch (NumberFormatException ignored) {}
            }
        }
        // The inventory is shown before any region is known; its region items arrive later from
        // the tasks below.
        player.openInventory(inv);
        playSoundSafe(player, "sounds.menu-open");

        // WorldGuard's region managers are read off the main thread here. Any exception ends the
        // scan, and the regions gathered up to that point are still shown.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<PSRegion> myRegions = new ArrayList<>();
            try {
                RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
                for (World w : Bukkit.getWorlds()) {
                    RegionManager rm = container.get(BukkitAdapter.adapt(w));
                    if (rm != null) {
                        for (ProtectedRegion pr : rm.getRegions().values()) {
                            // Only regions whose id starts with "ps" are considered, in each
                            // world's manager order.
                            if (pr.getId().startsWith("ps")) {
                                boolean isOwner = pr.getOwners().contains(player.getUniqueId()), isMember = pr.getMembers().contains(player.getUniqueId());
                                boolean match = false;

                                // ALL needs the player to be an owner or a member, OWNER only an
                                // owner and MEMBER only a member; any other filter value matches
                                // nothing.
                                if (currentFilter.equals("ALL") && (isOwner || isMember)) match = true;
                                else if (currentFilter.equals("OWNER") && isOwner) match = true;
                                else if (currentFilter.equals("MEMBER") && isMember) match = true;

                                if (match) {
                                    PSRegion psr = PSRegion.fromWGRegion(w, pr);
                                    if (psr != null) myRegions.add(psr);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {}

            // Back on the main thread to change the inventory and read the data and list configs.
            Bukkit.getScheduler().runTask(plugin, () -> {
                // Placement starts at slot 10, the first inner slot of the second row.
                int nextSlot = 10;
                for (PSRegion r : myRegions) {
                    // Stops past the last inner slot: for size 54, size - 11 is 43, so reaching
                    // slot 44 (right border of row five) ends the loop, and at most 28 regions are
                    // shown.
                    if (nextSlot > size - 11) break;
                    // From a right-border slot, jump two ahead to column 1 of the next row: after
                    // slot 16, nextSlot is 17, and 17 % 9 == 8 moves it to 19.
                    if (nextSlot % 9 == 8) nextSlot += 2;

                    String matName = plugin.getDataConfig().getString("regions." + r.getId() + ".material", "BEDROCK");
                    // A configured menu.region-item.material applies to every region item. Only
                    // when it is absent does each item use its own stored block, with BEDROCK as
                    // the default and as the fallback for unknown names.
                    Material rMat = Material.getMaterial(listCfg.getString("menu.region-item.material", matName));
                    if (rMat == null) rMat = Material.BEDROCK;
                    
                    ItemStack regionItem = new ItemStack(rMat);
                    ItemMeta regionMeta = regionItem.getItemMeta();
                    
                    if (regionMeta != null) {
                        String regionAlias = r.getId();
                        String psName = r.getName();
                        if (psName != null && !psName.isEmpty()) regionAlias = psName;

                        String rName = listCfg.getString("menu.region-item.name", "&fProtección &8▸ &#FFB3BA%region%");
                        regionMeta.setDisplayName(Utils.colorPapi(player, rName.replace("%region%", r.getId()).replace("%region_alias%", regionAlias)));
                        
                        List<String> regionLore = listCfg.getStringList("menu.region-item.lore");
                        List<String> regionColoredLore = new ArrayList<>();
                        String worldName = r.getWorld() != null ? r.getWorld().getName() : "Desconocido";
                        for (String loreLine : regionLore) {
                            loreLine = loreLine.replace("%owners%", String.valueOf(r.getOwners().size()));
                            loreLine = loreLine.replace("%members%", String.valueOf(r.getMembers().size()));
                            loreLine = loreLine.replace("%world%", worldName);
                            loreLine = loreLine.replace("%region%", r.getId());
                            loreLine = loreLine.replace("%region_alias%", regionAlias);
                            regionColoredLore.add(Utils.colorPapi(player, loreLine));
                        }
                        regionMeta.setLore(regionColoredLore);
                        
                        // The region id is stored in the item's persistent data under this
                        // plugin's "region_id" key; onInventoryClick reads it back to know which
                        // region was clicked.
                        NamespacedKey idKey = new NamespacedKey(plugin, "region_id");
                        regionMeta.getPersistentDataContainer().set(idKey, PersistentDataType.STRING, r.getId());
                        regionItem.setItemMeta(regionMeta);
                    }
                    // Each region takes the next slot; nextSlot moves only here and by the border
                    // jump above.
                    inv.setItem(nextSlot, regionItem);
                    nextSlot++;
                }
            });
        });
    }

    /**
     * Opens the owners, members or banned list of a region as a menu of player heads; any other
     * listType opens nothing. Region data and OfflinePlayer lookups run on an async task. The
     * inventory is then created and opened on the main thread, so the menu appears only after both
     * steps finish.
     */
    public void openPlayersList(Player player, String regionId, String listType) {
        FileConfiguration tempCfg = null;
        if (listType.equals("owners")) tempCfg = plugin.getOwnersConfig();
        else if (listType.equals("members")) tempCfg = plugin.getMembersConfig();
        else if (listType.equals("banned")) tempCfg = plugin.getBannedConfig();
        
        if (tempCfg == null) return;
        final FileConfiguration cfg = tempCfg;
        // The banned list is read here, on the main thread, where bans and removals change it.
        final List<String> bList = plugin.getDataConfig().getStringList("regions." + regionId + ".banned");

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String regionAlias = regionId;
            List<OfflinePlayer> pList = new ArrayList<>();
            
            try {
                // The region is looked up only in the player's current world; if it is not there,
                // the list stays empty and the alias stays the region id.
                RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                if (rm != null && rm.hasRegion(regionId)) {
                    ProtectedRegion pr = rm.getRegion(regionId);
                    PSRegion psr = PSRegion.fromWGRegion(player.getWorld(), pr);
                    if (psr != null && psr.getName() != null && !psr.getName().isEmpty()) regionAlias = psr.getName();

                    if(listType.equals("owners")) { 
                        // WorldGuard domains hold both UUIDs and plain names, and entries of both
                        // kinds become heads here.
                        for(UUID u : pr.getOwners().getUniqueIds()) pList.add(Bukkit.getOfflinePlayer(u));
                        for(String n : pr.getOwners().getPlayers()) pList.add(Bukkit.getOfflinePlayer(n));
                    }
                    else if(listType.equals("members")) { 
                        for(UUID u : pr.getMembers().getUniqueIds()) pList.add(Bukkit.getOfflinePlayer(u));
                        for(String n : pr.getMembers().getPlayers()) pList.add(Bukkit.getOfflinePlayer(n));
                    }
                    else if(listType.equals("banned")) {
                        // Banned entries are UUID strings from the data file; an entry that does
                        // not parse is skipped.
                        for(String b : bList) { try { pList.add(Bukkit.getOfflinePlayer(UUID.fromString(b))); } catch(Exception ignored){} }
                    }
                }
            } catch(Exception ignored){}

            final String finalAlias = regionAlias;
            // The inventory is built on the main thread; %total% in the title counts every
            // collected player, even those that do not fit.
            Bukkit.getScheduler().runTask(plugin, () -> {
                String titleRaw = cfg.getString("menu.title", "&0Lista");
                String title = Utils.colorPapi(player, titleRaw.replace("%region%", regionId).replace("%region_alias%", finalAlias).replace("%total%", String.valueOf(pList.size())));
                int size = cfg.getInt("menu.size", 54);
                
                Inventory inv = Bukkit.createInventory(new PsMenuHolder("players_" + listType, regionId, "null", "none"), size, title);

                Material fillerMat = Material.getMaterial(cfg.getString("menu.filler.material", "GRAY_STAINED_GLASS_PANE"));
                if (fillerMat != null) {
                    ItemStack filler = new ItemStack(fillerMat);
                    ItemMeta fm = filler.getItemMeta();
                    if (fm != null) { fm.setDisplayName(Utils.colorPapi(player, cfg.getString("menu.filler.name", " "))); filler.setItemMeta(fm); }
                    // Border-only filler, same rule as the region list.
                    for (int i = 0; i < size; i++) { if (i < 9 || i > size - 10 || i % 9 == 0 || i % 9 == 8) inv.setItem(i, filler); }
                }

                ConfigurationSection items = cfg.getConfigurationSection("menu.items");
                if (items != null) {
                    for (String key : items.getKeys(false)) {
                        try {
                            int slot = Integer.parseInt(key);
                            String path = "menu.items." + key;
                            Material mat = Material.getMaterial(cfg.getString(path + ".material", "STONE"));
                            if (mat == null) continue;
                            
                            ItemStack item = new ItemStack(mat);
                            ItemMeta meta = item.getItemMeta();
                            if (meta != null) {
                                meta.setDisplayName(Utils.colorPapi(player, cfg.getString(path + ".name", "")));
                                List<String> lore = cfg.getStringList(path + ".lore");
                                List<String> coloredLore = new ArrayList<>();
                                for(String l : lore) coloredLore.add(Utils.colorPapi(player, l));
                                meta.setLore(coloredLore);
                                item.setItemMeta(meta);
                            }
                            inv.setItem(slot, item);
                        } catch (NumberFormatException ignored) {}
                    }
                }

                // Each head goes into the first slot from 0 that is empty or air, so heads fill
                // the inner area row by row around the border and the configured buttons. slot is
                // not advanced after a head is placed; the next search skips it because it is now
                // occupied. Once no free slot remains, the remaining players are left out.
                int slot = 0;
                for (OfflinePlayer op : pList) {
                    while (slot < size && (inv.getItem(slot) != null && inv.getItem(slot).getType() != Material.AIR)) slot++;
                    if (slot >= size) break;

                    ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta meta = (SkullMeta) head.getItemMeta();
                    if (meta != null) {
                        meta.setOwningPlayer(op);
                        // The display name is a colour code plus the bare player name. The click
                        // handler strips colour from it to get the target name, so no other text
                        // may be added to it. Unknown names show as "Desconocido".
                        meta.setDisplayName(Utils.color("&#BAFFC9" + ChatColor.stripColor(op.getName() != null ? op.getName() : "Desconocido")));
                        List<String> lore = new ArrayList<>();
                        lore.add(Utils.color("&8Jugador de la protección"));
                        lore.add("");
                        lore.add(Utils.color("&fRol: &7" + (listType.equals("owners") ? "&#FFB3BADueño" : (listType.equals("banned") ? "&cBaneado" : "&#BAFFC9Miembro"))));
                        lore.add("");
                        lore.add(Utils.color("&e▸ Click para gestionar!"));
                        meta.setLore(lore);
                        head.setItemMeta(meta);
                    }
                    inv.setItem(slot, head);
                }

                player.openInventory(inv);
                playSoundSafe(player, "sounds.menu-open");
            });
        });
    }

    /**
     * Every drag is cancelled while one of these menus is the top inventory, including drags that
     * touch only the player's own inventory.
     */
    @EventHandler public void onInventoryDrag(InventoryDragEvent event) { if (event.getView().getTopInventory().getHolder() instanceof PsMenuHolder) event.setCancelled(true); }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks are handled only when the view's top inventory is one of these menus, identified
        // by its PsMenuHolder.
        if (!(event.getView().getTopInventory().getHolder() instanceof PsMenuHolder)) return;
        // Cancelled first, so no item moves even for clicks in the player's own inventory, such as
        // shift-clicks that would push items into the menu.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        PsMenuHolder holder = (PsMenuHolder) event.getView().getTopInventory().getHolder();
        // After cancelling, only clicks on a non-empty slot of the menu itself go on to trigger
        // anything.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getView().getTopInventory())) return;
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) return;

        String menuType = holder.getMenuType(), regionId = holder.getRegionId();
        Material clickedType = event.getCurrentItem().getType();
        int slot = event.getSlot();

        // The menu type picks the config whose menu.items describe this menu's buttons. Every
        // "manage_" type shares the manage config, and an unknown type leaves none, so the
        // slot-config step is skipped.
        FileConfiguration activeConfig = null;
        if (menuType.equals("gui")) activeConfig = plugin.getGuiConfig();
        else if (menuType.equals("flags")) activeConfig = plugin.getFlagsConfig();
        else if (menuType.equals("selector")) activeConfig = plugin.getSelectorConfig();
        else if (menuType.equals("list")) activeConfig = plugin.getListConfig();
        else if (menuType.equals("players_owners")) activeConfig = plugin.getOwnersConfig();
        else if (menuType.equals("players_members")) activeConfig = plugin.getMembersConfig();
        else if (menuType.equals("players_banned")) activeConfig = plugin.getBannedConfig();
        else if (menuType.startsWith("manage_")) activeConfig = plugin.getManageConfig();

        // A slot defined in the config plays the click sound even with no action. A plain action
        // runs for any click and takes precedence; otherwise action_left or action_right runs for
        // a matching click. Without a matching action, the click falls through to the head and
        // region-item checks.
        if (activeConfig != null && activeConfig.contains("menu.items." + slot)) {
            playSoundSafe(player, "sounds.button-click");
            
            String actionPath = "menu.items." + slot + ".action";
            if (activeConfig.contains(actionPath)) {
                executeActions(player, activeConfig.getString(actionPath), holder);
                return;
            }
            if (event.getClick().isLeftClick() && activeConfig.contains("menu.items." + slot + ".action_left")) {
                executeActions(player, activeConfig.getString("menu.items." + slot + ".action_left"), holder);
                return;
            }
            if (event.getClick().isRightClick() && activeConfig.contains("menu.items." + slot + ".action_right")) {
                executeActions(player, activeConfig.getString("menu.items." + slot + ".action_right"), holder);
                return;
            }
        }

        // A head in a player list opens the manage menu. The target name comes from the head's
        // display name and the role from the menu type, so players_owners gives "owners".
        if (menuType.startsWith("players_") && clickedType == Material.PLAYER_HEAD) {
            String targetName = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
            playSoundSafe(player, "sounds.button-click");
            openManageMenu(player, regionId, targetName, menuType.replace("players_", ""));
            return;
        }

        if (menuType.equals("list") && event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta()) {
            NamespacedKey key = new NamespacedKey(plugin, "region_id");
            if (event.getCurrentItem().getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
                String regId = event.getCurrentItem().getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
                playSoundSafe(player, "sounds.button-click");
                // Left click closes the menu on the next tick and runs "ps home <id>" as the
                // player.
                if (event.getClick().isLeftClick()) { Bukkit.getScheduler().runTask(plugin, player::closeInventory); player.performCommand("ps home " + regId); } 
                else if (event.getClick().isRightClick()) {
                    // Right click opens the region's main menu only for owners; the block material
                    // is read from the data file through the "null" marker.
                    if (isRegionOwner(player, regId)) openMenu(player, "gui", regId, "null");
                    else {
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.no-access")));
                        playSoundSafe(player, "sounds.error");
                    }
                }
            }
        }
    }

    /**
     * True when a region with this id in any loaded world lists the player as an owner; the first
     * match wins, and any exception from WorldGuard gives false.
     */
    private boolean isRegionOwner(Player player, String regionId) {
        try {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            for (World w : Bukkit.getWorlds()) {
                RegionManager rm = container.get(BukkitAdapter.adapt(w));
                if (rm == null) continue;
                ProtectedRegion pr = rm.getRegion(regionId);
                if (pr != null && pr.getOwners().contains(player.getUniqueId())) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Runs each ';'-separated action of a configured string in order, with the holder's region id
     * as the region. Tags match only at the very start of an action, so a space after ';' makes it
     * unrecognised, and unknown actions are ignored. [OPEN_MENU] <type> opens another region menu
     * with the same block string, and [REFRESH] reopens the current menu 10 ticks later. [RENAME]
     * and the [ADD_...] actions close on the next tick, map the player's UUID to the region id in
     * the plugin's map and send a prompt. [CLOSE] closes on the next tick.
     */
    private void executeActions(Player player, String actionsString, PsMenuHolder holder) {
        // A null string or exactly "NONE" runs nothing.
        if (actionsString == null || actionsString.equals("NONE")) return;
        // For example "[WG_FLAG] pvp DENY;[REFRESH]" becomes two actions, run in that order.
        String[] actions = actionsString.split(";");
        String regionName = holder.getRegionId();

        for (String action : actions) {
            // [PLAYER] runs the rest as the clicking player with no placeholder replacement; the
            // following [CONSOLE] branch runs it as the console with %player% replaced by the
            // player's name.
            if (action.startsWith("[PLAYER] ")) player.performCommand(action.replace("[PLAYER] ", ""));
            else if (action.startsWith("[CONSOLE] ")) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), action.replace("[CONSOLE] ", "").replace("%player%", player.getName()));
            else if (action.startsWith("[WG_FLAG] ")) {
                // Format is "[WG_FLAG] <flag> <value>": parts[0] is the flag and parts[1] the
                // value, and extra words are ignored; with fewer than two words nothing happens.
                String[] parts = action.replace("[WG_FLAG] ", "").split(" ");
                if (parts.length >= 2) {
                    try {
                        RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                        if (rm != null && rm.hasRegion(regionName)) {
                            ProtectedRegion pr = rm.getRegion(regionName);
                            Flag<?> wgFlag = Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), parts[0]);
                            // Only state flags are changed, only in the player's current world,
                            // and only by an owner of the region; other players' clicks change
                            // nothing.
                            if (wgFlag instanceof StateFlag stateFlag && pr.getOwners().contains(player.getUniqueId())) {
                                // ALLOW or DENY sets that state; any other value clears the flag,
                                // so getFlagState then shows the default text.
                                if (parts[1].equalsIgnoreCase("ALLOW")) pr.setFlag(stateFlag, StateFlag.State.ALLOW);
                                else if (parts[1].equalsIgnoreCase("DENY")) pr.setFlag(stateFlag, StateFlag.State.DENY);
                                else pr.setFlag(stateFlag, null); 
                                // Saves the region manager so the flag change is written out.
                                rm.saveChanges();
                            }
                        }
                    } catch(Exception ignored) {}
                }
            }
            else if (action.startsWith("[OPEN_MENU] ")) openMenu(player, action.replace("[OPEN_MENU] ", ""), regionName, holder.getCustomBlock());
            else if (action.equals("[OPEN_LIST]")) openRegionList(player);
            else if (action.equals("[OPEN_OWNERS]")) openPlayersList(player, regionName, "owners");
            else if (action.equals("[OPEN_MEMBERS]")) openPlayersList(player, regionName, "members");
            else if (action.equals("[OPEN_BANNED]")) openPlayersList(player, regionName, "banned");
            else if (action.equals("[REFRESH]")) Bukkit.getScheduler().runTaskLater(plugin, () -> openMenu(player, holder.getMenuType(), regionName, holder.getCustomBlock()), 10L);
            else if (action.startsWith("[MESSAGE] ")) {
                // The text is tried as a path in the main config first; if that path has no value,
                // the text itself is sent, so "[MESSAGE] messages.no-access" and "[MESSAGE]
                // &aDone" both work.
                String pathOrMsg = action.replace("[MESSAGE] ", "");
                player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString(pathOrMsg, pathOrMsg)));
            }
            else if (action.equals("[REMOVE_PLAYER]")) {
                // The OfflinePlayer for the stored target name is fetched on an async task; the
                // checks and changes then run on the main thread.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(holder.getTargetPlayer());
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // The menu is closed before any check, so a refused removal still leaves
                        // the player outside the menu.
                        player.closeInventory();
                        
                        try {
                            RegionManager regionMgr = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                            if (regionMgr != null && regionMgr.hasRegion(regionName)) {
                                ProtectedRegion region = regionMgr.getRegion(regionName);
                                // Owners of the region, and the player acting on themselves, are
                                // refused before any list or command changes. In the owners list
                                // every target is an owner, so there only the player is refused.
                                if ((!holder.getMenuType().equals("manage_owners") && region.getOwners().contains(target.getUniqueId())) || player.getUniqueId().equals(target.getUniqueId())) {
                                    player.sendMessage(Utils.color("&c✘ ¡No puedes eliminar al dueño de la protección!"));
                                    playSoundSafe(player, "sounds.error"); 
                                    return;
                                }
                            }
                        } catch (Exception ignored) {}

                        // In the banned manage menu, removal means unbanning: the target's UUID is
                        // dropped from regions.<id>.banned in the data file and saved.
                        if (holder.getMenuType().equals("manage_banned")) {
                            List<String> banned = plugin.getDataConfig().getStringList("regions." + regionName + ".banned");
                            banned.remove(target.getUniqueId().toString());
                            plugin.getDataConfig().set("regions." + regionName + ".banned", banned);
                            plugin.saveData();
                            player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.player-removed")));
                        } else {
                            // Otherwise the ProtectionStones command is run as the player with the
                            // stored name: "ps removeowner" for the owners list, "ps remove" for
                            // members.
                            String cmd = holder.getMenuType().equals("manage_owners") ? "ps removeowner " : "ps remove ";
                            player.performCommand(cmd + holder.getTargetPlayer());
                        }
                    });
                });
            }
            else if (action.equals("[BAN_PLAYER]")) {
                // Banning follows the same async lookup and main-thread pattern as removal.
                Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(holder.getTargetPlayer());
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        player.closeInventory();
                        if (target == null) return;
                        
                        try {
                            RegionManager regionMgr = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                            if (regionMgr != null && regionMgr.hasRegion(regionName)) {
                                ProtectedRegion region = regionMgr.getRegion(regionName);
                                // Owners of the region and the player themself are refused from
                                // every list; if the region is not in the player's world, this
                                // check is skipped.
                                if (region.getOwners().contains(target.getUniqueId()) || player.getUniqueId().equals(target.getUniqueId())) {
                                    player.sendMessage(Utils.color("&c✘ ¡No puedes banear al dueño de la protección!"));
                                    playSoundSafe(player, "sounds.error");
                                    return;
                                }
                            }
                        } catch (Exception ignored) {}

                        // The UUID is added only if it is not already present, so repeated bans
                        // leave one entry.
                        List<String> banned = plugin.getDataConfig().getStringList("regions." + regionName + ".banned");
                        if (!banned.contains(target.getUniqueId().toString())) {
                            banned.add(target.getUniqueId().toString());
                            plugin.getDataConfig().set("regions." + regionName + ".banned", banned);
                            plugin.saveData();
                        }
                        // Membership is then removed through ProtectionStones whether or not the
                        // UUID was new, and the success message gets the target's name for %name%.
                        player.performCommand("ps remove " + holder.getTargetPlayer());
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-success").replace("%name%", target.getName())));
                    });
                });
            }
            else if (action.equals("[BACK_TO_LIST]")) openPlayersList(player, regionName, holder.getMenuType().replace("manage_", ""));
            else if (action.equals("[RENAME]")) { Bukkit.getScheduler().runTask(plugin, player::closeInventory); plugin.getRenamingPlayers().put(player.getUniqueId(), regionName); player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.rename-prompt"))); }
            else if (action.equals("[ADD_MEMBER]")) { Bukkit.getScheduler().runTask(plugin, player::closeInventory); plugin.getAddingMembers().put(player.getUniqueId(), regionName); player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-member-prompt"))); }
            else if (action.equals("[ADD_OWNER]")) { Bukkit.getScheduler().runTask(plugin, player::closeInventory); plugin.getAddingOwners().put(player.getUniqueId(), regionName); player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-owner-prompt"))); }
            else if (action.equals("[ADD_BANNED]")) { Bukkit.getScheduler().runTask(plugin, player::closeInventory); plugin.getAddingBanned().put(player.getUniqueId(), regionName); player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.add-banned-prompt"))); }
            else if (action.equals("[CHANGE_FILTER]")) {
                // Cycles ALL, OWNER, MEMBER and back to ALL, then reopens the list with the new
                // filter.
                String currentFilter = listFilters.getOrDefault(player.getUniqueId(), "ALL");
                if (currentFilter.equals("ALL")) listFilters.put(player.getUniqueId(), "OWNER");
                else if (currentFilter.equals("OWNER")) listFilters.put(player.getUniqueId(), "MEMBER");
                else listFilters.put(player.getUniqueId(), "ALL");
                openRegionList(player);
            }
            else if (action.startsWith("[DELAY_CMD] ")) {
                // Format is "[DELAY_CMD] <seconds> <command>". The split keeps spaces in the
                // command, so "[DELAY_CMD] 3 warp town hall" waits 3 seconds for "warp town hall".
                // A non-integer count or a missing command does nothing.
                String[] parts = action.replace("[DELAY_CMD] ", "").split(" ", 2);
                if (parts.length == 2) {
                    try { startTeleportDelay(player, Integer.parseInt(parts[0]), parts[1]); } catch (NumberFormatException ignored) {}
                }
            }
            else if (action.equals("[CLOSE]")) Bukkit.getScheduler().runTask(plugin, player::closeInventory);
        }
    }

    /**
     * Runs a command for the player after a countdown during which they must stay in place;
     * players with psmenu.bypass and operators run it at once.
     */
    private void startTeleportDelay(Player player, int seconds, String command) {
        if (!player.hasPermission("psmenu.bypass") && !player.isOp()) {
            Location startLoc = player.getLocation();
            // The timer runs every 20 ticks starting immediately, counting time down once per run,
            // and the run that finds it at zero executes the command. For seconds = 3, the runs at
            // ticks 0, 20 and 40 lower it to 2, 1 and 0, and the tick-60 run executes three
            // seconds later. Zero or a negative count executes on the first run.
            new BukkitRunnable() {
                int time = seconds;
                @Override
                public void run() {
                    // A player who logged out ends the countdown without a message.
                    if (!player.isOnline()) { cancel(); return; }
                    // Only position is compared, not facing: moving more than about 0.71 blocks
                    // (squared distance 0.5) from the start cancels with the teleport-cancelled
                    // message.
                    if (player.getLocation().distanceSquared(startLoc) > 0.5) {
                        player.sendMessage(Utils.formatPapi(player, plugin.getConfig().getString("messages.teleport-cancelled")));
                        playSoundSafe(player, "sounds.error");
                        cancel(); return;
                    }
                    if (time <= 0) {
                        player.performCommand(command);
                        playSoundSafe(player, "sounds.teleport");
                        spawnParticleSafe(player, "particles.teleport", 50);
                        cancel(); return;
                    }
                    time--;
                }
            }.runTaskTimer(plugin, 0L, 20L);
        } else {
            // Bypass path: command, sound and particles at once, plus messages.teleport-instant if
            // it is set and not empty.
            player.performCommand(command);
            playSoundSafe(player, "sounds.teleport");
            spawnParticleSafe(player, "particles.teleport", 50);
            
            String instantMsg = plugin.getConfig().getString("messages.teleport-instant");
            if (instantMsg != null && !instantMsg.isEmpty()) {
                player.sendMessage(Utils.formatPapi(player, instantMsg));
            }
        }
    }
}
