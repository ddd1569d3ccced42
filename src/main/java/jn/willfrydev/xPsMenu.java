/*
 * Main plugin class that loads its YAML files, wires up the listeners, the command and an optional
 * PlaceholderAPI expansion, then runs two repeating tasks. Every 10 ticks one task tracks which
 * ProtectionStones region each online player stands in. It pushes back players listed as banned in
 * data.yml and sends the configured enter and leave messages. Every 40 ticks the other task shows
 * particles above hidden regions the player owns when they are within 30 blocks. The loaded
 * configs and the per-player maps are handed to the other classes through getters, so they all
 * share this one state.
 */
package jn.willfrydev;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import dev.espi.protectionstones.PSRegion;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jn.willfrydev.api.xPsMenuAPI;
import jn.willfrydev.bs.BStatsMetrics;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class xPsMenu extends JavaPlugin {

    /**
     * Reassigned by createCustomFiles on every reload, so a caller that kept an earlier
     * FileConfiguration keeps reading the old object.
     */
    private File guiFile, flagsFile, selectorFile, listFile, membersFile, ownersFile, bannedFile, dataFile, manageFile;
    private FileConfiguration guiConfig, flagsConfig, selectorConfig, listConfig, membersConfig, ownersConfig, bannedConfig, dataConfig, manageConfig;

    /**
     * Per-player entry of {regionId, ownerName}, read and written only by the region task;
     * ownerName is null for an entry recorded while the player is banned there.
     */
    private final HashMap<UUID, String[]> playerRegions = new HashMap<>();
    /**
     * Time in milliseconds of each player's last allowed menu opening, used by checkCooldown.
     */
    private final HashMap<UUID, Long> cooldowns = new HashMap<>(); 
    
    private final HashMap<String, String> regionBlocks = new HashMap<>();

    /**
     * These four maps are only exposed through getters; this class never reads or writes them
     * itself.
     */
    private final HashMap<UUID, String> renamingPlayers = new HashMap<>();
    private final HashMap<UUID, String> addingMembers = new HashMap<>();
    private final HashMap<UUID, String> addingOwners = new HashMap<>();
    private final HashMap<UUID, String> addingBanned = new HashMap<>();
    
    private MenuListener menuListener;

    @Override
    public void onEnable() {
        // The main config must exist before anything below calls getConfig.
        saveDefaultConfig();
        createCustomFiles();

        xPsMenuAPI.initialize(this);
        BStatsMetrics.init(this);

        // The expansion is built only when PlaceholderAPI is loaded, so its class is not touched
        // otherwise.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new xPsMenuExpansion(this).register();
        }

        // Kept in a field so getMenuListener returns the same instance that was registered.
        menuListener = new MenuListener(this);
        getServer().getPluginManager().registerEvents(menuListener, this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        
        // A single instance serves as both executor and tab completer for the command.
        PsMenuCommand cmdExecutor = new PsMenuCommand(this);
        getCommand("psmenu").setExecutor(cmdExecutor);
        getCommand("psmenu").setTabCompleter(cmdExecutor);

        // Read once at enable, so changing region-events.enabled and calling reloadConfigs neither
        // starts nor stops the task.
        if (getConfig().getBoolean("region-events.enabled", true)) startRegionTask();
        startHiddenParticlesTask(); 
        
        getLogger().info("¡xPsMenu activado! 🔥 (Menú de Gestión de Jugadores Integrado)");
    }

    /**
     * Returns true and records the current time when the player may open a menu. A refused call
     * leaves the stored time unchanged, so spamming does not extend the wait. Bypassing players
     * never get a timestamp.
     */
    public boolean checkCooldown(Player player) {
        if (player.hasPermission("psmenu.bypass") || player.isOp()) return true;
        int cd = getConfig().getInt("menu-cooldown", 5);
        long last = cooldowns.getOrDefault(player.getUniqueId(), 0L);
        long now = System.currentTimeMillis();

        if (now - last < (cd * 1000L)) {
            // Remaining seconds are truncated: with a 5 s cooldown and 3200 ms elapsed,
            // (5000-3200)/1000 = 1; with 4900 ms elapsed it is 0 and is raised to 1 below.
            long left = ((cd * 1000L) - (now - last)) / 1000;
            if (left < 1) left = 1;
            String msg = getConfig().getString("messages.cooldown-active", "").replace("%time%", String.valueOf(left));
            player.sendMessage(Utils.formatPapi(player, msg));
            return false;
        }
        cooldowns.put(player.getUniqueId(), now);
        return true;
    }

    /**
     * data.yml is also re-read from disk here, so changes to dataConfig not yet written with
     * saveData are lost.
     */
    public void reloadConfigs() {
        reloadConfig();
        createCustomFiles();
    }

    /**
     * Each bundled file is copied only when missing, so edited files on disk are kept. Every
     * config object is then re-created from its file.
     */
    private void createCustomFiles() {
        guiFile = new File(getDataFolder(), "gui.yml");
        if (!guiFile.exists()) saveResource("gui.yml", false);
        guiConfig = YamlConfiguration.loadConfiguration(guiFile);

        flagsFile = new File(getDataFolder(), "flags.yml");
        if (!flagsFile.exists()) saveResource("flags.yml", false);
        flagsConfig = YamlConfiguration.loadConfiguration(flagsFile);

        selectorFile = new File(getDataFolder(), "selector.yml");
        if (!selectorFile.exists()) saveResource("selector.yml", false);
        selectorConfig = YamlConfiguration.loadConfiguration(selectorFile);

        listFile = new File(getDataFolder(), "list.yml");
        if (!listFile.exists()) saveResource("list.yml", false);
        listConfig = YamlConfiguration.loadConfiguration(listFile);

        File extraFolder = new File(getDataFolder(), "extra");
        if (!extraFolder.exists()) extraFolder.mkdirs();

        membersFile = new File(extraFolder, "members.yml");
        if (!membersFile.exists()) saveResource("extra/members.yml", false);
        membersConfig = YamlConfiguration.loadConfiguration(membersFile);

        ownersFile = new File(extraFolder, "owners.yml");
        if (!ownersFile.exists()) saveResource("extra/owners.yml", false);
        ownersConfig = YamlConfiguration.loadConfiguration(ownersFile);

        bannedFile = new File(extraFolder, "banned.yml");
        if (!bannedFile.exists()) saveResource("extra/banned.yml", false);
        bannedConfig = YamlConfiguration.loadConfiguration(bannedFile);

        manageFile = new File(extraFolder, "manage.yml");
        if (!manageFile.exists()) saveResource("extra/manage.yml", false);
        manageConfig = YamlConfiguration.loadConfiguration(manageFile);

        // data.yml has no bundled default and starts as an empty file. If creating it fails, the
        // error is ignored and loadConfiguration yields an empty config.
        dataFile = new File(getDataFolder(), "data.yml");
        if (!dataFile.exists()) {
            try { dataFile.createNewFile(); } catch (Exception ignored) {}
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void saveData() {
        // A failed write is swallowed without any log message.
        try { dataConfig.save(dataFile); } catch (Exception ignored) {}
    }

    private void startRegionTask() {
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // Null when the player is not inside any ProtectionStones region.
                PSRegion currentRegion = PSRegion.fromLocation(player.getLocation());
                String currentRegionId = (currentRegion != null) ? currentRegion.getId() : null;

                String[] lastData = playerRegions.get(player.getUniqueId());
                String lastRegionId = (lastData != null) ? lastData[0] : null;

                if (currentRegionId != null) {
                    // The ban list is stored in data.yml as UUID strings under
                    // regions.<id>.banned. Holders of psmenu.admin are exempt.
                    List<String> banned = dataConfig.getStringList("regions." + currentRegionId + ".banned");
                    if (banned.contains(player.getUniqueId().toString()) && !player.hasPermission("psmenu.admin")) {
                        // The push is opposite to where the player faces, not away from the
                        // region: facing (0,0,1) gives (0,0,-1.5), then Y is set to 0.5.
                        Vector dir = player.getLocation().getDirection().multiply(-1.5).setY(0.5);
                        player.setVelocity(dir);
                        
                        // The ban message is only sent when the player is newly detected in this
                        // region. The entry kept below makes lastRegionId match on later ticks, so
                        // it is sent once while they remain inside.
                        if (!currentRegionId.equals(lastRegionId)) {
                            String banMsg = getConfig().getString("messages.banned-kick", "&c&l¡ALTO! &fEstás baneado de esta protección.");
                            player.sendMessage(Utils.formatPapi(player, banMsg));
                            try { player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f); } catch(Exception e) {}
                        }
                        
                        // The entry is kept without an owner name, so no "enter" message is shown
                        // for a region the player is banned from, and no "leave" message once they
                        // are pushed out.
                        playerRegions.put(player.getUniqueId(), new String[]{currentRegionId, null});
                        // Skips the enter and leave handling for this player on this tick.
                        continue;
                    }
                }

                // The "Desconocido" default is only used when lastData is null, and then
                // lastRegionId is null too, so the leave branch below cannot use it.
                String lastOwnerName = (lastData != null) ? lastData[1] : "Desconocido";

                // Walking straight from one region into another sends only the "enter" message for
                // the new region, with no "leave" for the old one.
                if (currentRegionId != null && !currentRegionId.equals(lastRegionId)) {
                    String ownerName = "Desconocido";
                    if (!currentRegion.getOwners().isEmpty()) {
                        // With several owners, the name shown is whichever one the owners set
                        // yields first.
                        UUID ownerUUID = currentRegion.getOwners().iterator().next();
                        OfflinePlayer offPlayer = Bukkit.getOfflinePlayer(ownerUUID);
                        // A player the server has never seen has no name, so "Desconocido" stays.
                        if (offPlayer.getName() != null) ownerName = offPlayer.getName();
                    }
                    
                    playerRegions.put(player.getUniqueId(), new String[]{currentRegionId, ownerName});
                    sendRegionMessage(player, ownerName, "enter");
                } 
                else if (currentRegionId == null && lastRegionId != null) {
                    if (lastOwnerName != null) sendRegionMessage(player, lastOwnerName, "leave");
                    playerRegions.remove(player.getUniqueId());
                }
            }
        }, 10L, 10L);
    }
    
    private void startHiddenParticlesTask() {
        // Starts after 20 ticks and repeats every 40. For each online player it scans every
        // WorldGuard region in that player's world.
        Bukkit.getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                try {
                    RegionManager rm = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
                    if (rm == null) continue;
                    
                    for (ProtectedRegion pr : rm.getRegions().values()) {
                        if (pr.getId().startsWith("ps") && pr.getOwners().contains(player.getUniqueId())) {
                            PSRegion psr = PSRegion.fromWGRegion(player.getWorld(), pr);
                            if (psr != null && psr.isHidden()) {
                                try {
                                    // Region ids have the form "ps<x>x<y>y<z>z"
                                    String cleanId = pr.getId().replace("ps", "");
                                    // Example: "ps10x64y-5z" becomes "10x64y-5z", splits on "x" to
                                    // give x = 10, then "64y-5z" splits on "y" to give y = 64 and
                                    // z = -5. Any id that does not parse is skipped by the catch
                                    // below.
                                    String[] xSplit = cleanId.split("x");
                                    int x = Integer.parseInt(xSplit[0]);
                                    
                                    String[] ySplit = xSplit[1].split("y");
                                    int y = Integer.parseInt(ySplit[0]);
                                    
                                    int z = Integer.parseInt(ySplit[1].replace("z", ""));
                                    
                                    // The point is the centre of the block, 1.2 above its base.
                                    Location loc = new Location(player.getWorld(), x + 0.5, y + 1.2, z + 0.5);
                                    // 900 is 30 squared, so particles appear only within 30
                                    // blocks.
                                    if (loc.distanceSquared(player.getLocation()) < 900) {
                                        player.spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 5, 0.3, 0.3, 0.3, 0.01);
                                    }
                                } catch (Exception e) {}
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }, 20L, 40L);
    }

    /**
     * A missing key defaults to an empty string, which switches that channel off. The %prefix%
     * placeholder is replaced only in the chat line.
     */
    private void sendRegionMessage(Player player, String ownerName, String type) {
        String path = "region-events." + type;
        String prefixRaw = getConfig().getString("prefix", "");
        // A prefix of "false" (in any case) or an empty prefix disables it.
        String prefix = (prefixRaw == null || prefixRaw.equalsIgnoreCase("false") || prefixRaw.isEmpty()) ? "" : prefixRaw;

        String chat = getConfig().getString(path + ".chat", "").replace("%prefix%", prefix).replace("%owner%", ownerName);
        String title = getConfig().getString(path + ".title", "").replace("%owner%", ownerName);
        String sub = getConfig().getString(path + ".subtitle", "").replace("%owner%", ownerName);
        String actionbar = getConfig().getString(path + ".actionbar", "").replace("%owner%", ownerName);

        if (!chat.isEmpty()) player.sendMessage(Utils.formatPapi(player, chat));
        // A title is shown when either the title or the subtitle is set, with fade-in 10, stay 40
        // and fade-out 10 ticks.
        if (!title.isEmpty() || !sub.isEmpty()) player.sendTitle(Utils.colorPapi(player, title), Utils.colorPapi(player, sub), 10, 40, 10);
        // The action bar text is handed to Utils.sendActionBar unformatted; any colour or
        // placeholder handling happens there.
        if (!actionbar.isEmpty()) Utils.sendActionBar(player, actionbar);
    }

    /**
     * After reloadConfigs these getters return the new config objects.
     */
    public FileConfiguration getGuiConfig() { return guiConfig; }
    public FileConfiguration getFlagsConfig() { return flagsConfig; }
    public FileConfiguration getSelectorConfig() { return selectorConfig; }
    public FileConfiguration getListConfig() { return listConfig; }
    public FileConfiguration getMembersConfig() { return membersConfig; }
    public FileConfiguration getOwnersConfig() { return ownersConfig; }
    public FileConfiguration getBannedConfig() { return bannedConfig; }
    public FileConfiguration getManageConfig() { return manageConfig; }
    public FileConfiguration getDataConfig() { return dataConfig; }
    public MenuListener getMenuListener() { return menuListener; }
    /**
     * These return the live maps, so any change a caller makes is seen by every other holder.
     */
    public HashMap<UUID, String> getRenamingPlayers() { return renamingPlayers; }
    public HashMap<UUID, String> getAddingMembers() { return addingMembers; }
    public HashMap<UUID, String> getAddingOwners() { return addingOwners; }
    public HashMap<UUID, String> getAddingBanned() { return addingBanned; }
    public HashMap<String, String> getRegionBlocks() { return regionBlocks; }
}
