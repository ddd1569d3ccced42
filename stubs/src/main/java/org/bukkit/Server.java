// Stand-in for the Paper server (org.bukkit.Server is an interface there): two worlds, the players
// who joined, plug-ins loaded from their plugin.yml, commands, events and a tick clock. Every
// action below runs the tasks that are due after it, as the main thread would.
package org.bukkit;

import com.sk89q.worldguard.WorldGuard;

import dev.espi.protectionstones.ProtectionStones;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    /**
     * Only these two worlds, with no end world, where a default server also makes world_the_end.
     */
    private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    /** Every command line run, as "NAME issued server command: /LINE", as the server log shows it. */
    public final List<String> commandLog = new ArrayList<>();

    /** Starts in the folder with WorldGuard and ProtectionStones, and PlaceholderAPI if asked. */
    public Server(File folder, boolean placeholderApi) throws Exception {
        this.folder = folder;
        Bukkit.setServer(this);
        File bStats = new File(folder, "plugins/bStats/config.yml");
        if (!bStats.exists()) {
            // No network here: bStats is told not to send.
            YamlConfiguration config = new YamlConfiguration();
            config.set("enabled", false);
            config.save(bStats);
        }
        WorldGuard.reset();
        // WorldGuard is loaded as a plug-in with no code of its own.
        enable(new JavaPlugin() { }, describe("WorldGuard"), getClass().getClassLoader());
        enable(new ProtectionStones(), describe("ProtectionStones"), getClass().getClassLoader());
        commands.put("ps", new PluginCommand("/ps <add|remove|addowner|removeowner|name|hide|unhide|sethome|view|home>"));
        commands.get("ps").setExecutor(ProtectionStones.getInstance());
        if (placeholderApi) enable(new PlaceholderAPIPlugin(), describe("PlaceholderAPI"), getClass().getClassLoader());
    }

    private static PluginDescriptionFile describe(String name) {
        return new PluginDescriptionFile(new ConfigurationSection(Map.of("name", name, "version", "stand-in")));
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, registers its commands and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        ConfigurationSection cmds = description.getCommands();
        if (cmds != null) {
            for (String name : cmds.getKeys(false)) commands.put(name.toLowerCase(), new PluginCommand(cmds.getString(name + ".usage", "/" + name)));
        }
        return enable(plugin, description, loader);
    }

    private <T extends JavaPlugin> T enable(T plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        System.out.println("[Servidor] " + description.getName() + " " + description.getVersion() + " activado");
        scheduler.runDue();
        return plugin;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<World> getWorlds() { return worlds; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(String name) {
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = players.get(uuid);
        return p != null ? p : new OfflinePlayer(uuid, null);
    }

    /** A name that never joined still gets its offline-mode UUID, with hasPlayedBefore false. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        return p != null ? p : new OfflinePlayer(offlineUuid(name), name);
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the command line; an unknown sub-command whose executor returns false gets the usage. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        // Logged for every sender, console included, where the server logs this line only for
        // commands that players type.
        commandLog.add(sender.getName() + " issued server command: /" + line);
        System.out.println(commandLog.get(commandLog.size() - 1));
        String[] parts = line.trim().split(" +");
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null || cmd.getExecutor() == null) {
            sender.sendMessage("Comando desconocido: /" + parts[0]);
            return false;
        }
        if (!cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length))) {
            for (String usage : cmd.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(usage);
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand cmd = commands.get(parts[0].toLowerCase());
        if (cmd == null || cmd.getTabCompleter() == null) return new ArrayList<>();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    // Actions of a person at the console, or of a test.

    public Player join(String name) {
        // A new player starts at 0.5, 64, 0.5 in the first world rather than at a world spawn
        // point; a returning one keeps its Player object and its last location.
        Player p = players.computeIfAbsent(offlineUuid(name), u -> new Player(u, name, new Location(worlds.get(0), 0.5, 64, 0.5)));
        p.setOnline(true);
        System.out.println("[Servidor] " + name + " entró al servidor");
        scheduler.runDue();
        return p;
    }

    public void quit(Player p) {
        p.closeInventory();
        p.setOnline(false);
        System.out.println("[Servidor] " + p.getName() + " salió del servidor");
        scheduler.runDue();
    }

    public void command(CommandSender sender, String line) {
        if (sender instanceof Player p) p.performCommand(line);
        else dispatchCommand(sender, line);
        scheduler.runDue();
    }

    /** Chat that no listener cancels reaches every online player. */
    public void chat(Player p, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) for (Player other : getOnlinePlayers()) other.show("<" + p.getName() + "> " + text);
        scheduler.runDue();
    }

    /** A click that no listener cancels swaps the slot's item with the one on the cursor. */
    public void click(Player p, int rawSlot, ClickType type) {
        InventoryView view = p.getOpenInventory();
        if (view == null) return;
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        pluginManager.callEvent(event);
        // Swaps for any click type, where the server moves items according to the kind of click.
        if (!event.isCancelled()) {
            ItemStack taken = event.getCurrentItem();
            event.getClickedInventory().setItem(event.getSlot(), p.getItemOnCursor());
            p.setItemOnCursor(taken);
        }
        scheduler.runDue();
    }

    /** A drag that no listener cancels puts the cursor's item into the top inventory's slot. */
    public void drag(Player p, int slot) {
        InventoryView view = p.getOpenInventory();
        if (view == null) return;
        InventoryDragEvent event = new InventoryDragEvent(view);
        pluginManager.callEvent(event);
        // Fills only the one given slot, where a real drag can spread the item over several slots.
        if (!event.isCancelled() && p.getItemOnCursor() != null) {
            view.getTopInventory().setItem(slot, p.getItemOnCursor());
            p.setItemOnCursor(null);
        }
        scheduler.runDue();
    }

    public void move(Player p, double x, double y, double z, String world) {
        p.setLocation(new Location(world == null ? p.getWorld() : getWorld(world), x, y, z));
        scheduler.runDue();
    }

    public void place(Player p, Material type, int x, int y, int z) {
        Block block = p.getWorld().getBlockAt(x, y, z);
        block.setType(type);
        ProtectionStones.getInstance().placed(p, block);
        scheduler.runDue();
    }

    public void breakBlock(Player p, int x, int y, int z) {
        Block block = p.getWorld().getBlockAt(x, y, z);
        ProtectionStones.getInstance().broken(p, block);
        block.setType(Material.AIR);
        scheduler.runDue();
    }

    /** Right-clicks the block, sneaking or not. */
    public void use(Player p, int x, int y, int z, boolean sneaking) {
        p.setSneaking(sneaking);
        pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getWorld().getBlockAt(x, y, z)));
        scheduler.runDue();
    }

    public void tick(long ticks) { scheduler.tick(ticks); }
}
