// Stand-in for the ProtectionStones plug-in: placing a protection block makes a region around it
// owned by the player, breaking it removes the region, and /ps acts on the region one stands in.
package dev.espi.protectionstones;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import dev.espi.protectionstones.event.PSCreateEvent;
import dev.espi.protectionstones.event.PSRemoveEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtectionStones extends JavaPlugin implements CommandExecutor {
    /**
     * Fixed here; ProtectionStones reads its protection block types from per-block config files.
     */
    static final Set<Material> PROTECT_BLOCKS = Set.of(Material.EMERALD_ORE, Material.DIAMOND_ORE, Material.GOLD_BLOCK);
    private static ProtectionStones instance;
    final Map<String, String> names = new HashMap<>();
    private final Map<String, Location> homes = new HashMap<>();
    private final Map<String, Material> hiddenBlocks = new HashMap<>();

    public ProtectionStones() { instance = this; }

    public static ProtectionStones getInstance() { return instance; }

    /** True for the protection block of an existing region. */
    public static boolean isProtectBlock(Block block) {
        return PROTECT_BLOCKS.contains(block.getType()) && regions(block.getWorld()).hasRegion(idAt(block));
    }

    private static String idAt(Block block) {
        return "ps" + block.getX() + "x" + block.getY() + "y" + block.getZ() + "z";
    }

    private static RegionManager regions(World world) {
        return WorldGuard.getInstance().getRegionContainer().get(BukkitAdapter.adapt(world));
    }

    public void placed(Player player, Block block) {
        if (!PROTECT_BLOCKS.contains(block.getType())) return;
        int x = block.getX(), z = block.getZ();
        // Fixed size here: 10 blocks each way on x and z and the whole height from -64 to 319,
        // where ProtectionStones takes each block type's sizes from its config.
        ProtectedRegion pr = new ProtectedRegion(idAt(block), new int[]{x - 10, -64, z - 10}, new int[]{x + 10, 319, z + 10});
        pr.getOwners().addPlayer(player.getUniqueId());
        regions(block.getWorld()).addRegion(pr);
        // Fired only after the region exists and nothing can cancel it, unlike ProtectionStones,
        // whose create event comes first and is cancellable.
        Bukkit.getPluginManager().callEvent(new PSCreateEvent(player));
    }

    public void broken(Player player, Block block) {
        if (!isProtectBlock(block)) return;
        regions(block.getWorld()).removeRegion(idAt(block));
        Bukkit.getPluginManager().callEvent(new PSRemoveEvent(player));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p) || args.length == 0) return false;
        String sub = args[0].toLowerCase();
        if (sub.equals("home")) return home(p, args.length > 1 ? args[1] : null);
        PSRegion region = PSRegion.fromLocation(p.getLocation());
        if (region == null) { p.sendMessage("§cNo estás en una protección."); return true; }
        if (!region.isOwner(p.getUniqueId())) { p.sendMessage("§cNo eres dueño de esta protección."); return true; }
        ProtectedRegion pr = region.getWGRegion();
        String rest = String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length));
        switch (sub) {
            case "add" -> change(p, pr.getMembers(), rest, true, "miembro");
            case "remove" -> change(p, pr.getMembers(), rest, false, "miembro");
            case "addowner" -> change(p, pr.getOwners(), rest, true, "dueño");
            case "removeowner" -> change(p, pr.getOwners(), rest, false, "dueño");
            case "name" -> { names.put(pr.getId(), rest); p.sendMessage("§aNombre de la protección: " + rest); }
            case "hide" -> {
                Block block = region.getProtectBlock();
                if (!region.isHidden()) { hiddenBlocks.put(pr.getId(), block.getType()); block.setType(Material.AIR); }
                p.sendMessage("§aBloque de protección oculto.");
            }
            case "unhide" -> {
                if (region.isHidden()) region.getProtectBlock().setType(hiddenBlocks.getOrDefault(pr.getId(), Material.EMERALD_ORE));
                p.sendMessage("§aBloque de protección visible.");
            }
            case "sethome" -> { homes.put(pr.getId(), p.getLocation()); p.sendMessage("§aHome de la protección establecido."); }
            // Only sends a message; ProtectionStones draws the region's border with particles.
            case "view" -> p.sendMessage("§aMostrando los bordes de " + pr.getId() + ".");
            default -> { return false; }
        }
        return true;
    }

    private void change(Player p, DefaultDomain domain, String name, boolean add, String role) {
        if (name.isEmpty()) { p.sendMessage("§cFalta el nombre del jugador."); return; }
        if (add) domain.addPlayer(Bukkit.getOfflinePlayer(name).getUniqueId());
        else domain.removePlayer(Bukkit.getOfflinePlayer(name).getUniqueId());
        p.sendMessage("§a" + name + (add ? " añadido como " : " ya no es ") + role + ".");
    }

    /** Teleports to the region's home, by default above its block; without an id, the first region one owns. */
    private boolean home(Player p, String id) {
        for (World w : Bukkit.getWorlds()) {
            for (ProtectedRegion pr : regions(w).getRegions().values()) {
                boolean access = pr.getOwners().contains(p.getUniqueId()) || (id != null && pr.getMembers().contains(p.getUniqueId()));
                if (access && (id == null || pr.getId().equals(id))) {
                    PSRegion region = PSRegion.fromWGRegion(w, pr);
                    if (region == null) continue;
                    p.teleport(homes.getOrDefault(pr.getId(), region.getProtectBlock().getLocation().add(0.5, 1, 0.5)));
                    return true;
                }
            }
        }
        p.sendMessage("§cNo se encontró la protección.");
        return true;
    }
}
