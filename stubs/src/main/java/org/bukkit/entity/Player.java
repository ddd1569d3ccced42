// Stand-in for Bukkit's org.bukkit.entity.Player. Everything the player is sent is printed as plain
// text behind the player's name and kept in `received`, which tests read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * A class here, extending a class OfflinePlayer; in Bukkit both are interfaces.
 */
public class Player extends OfflinePlayer implements CommandSender {
    public final List<String> received = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final Inventory inventory = new Inventory(null, 36, "Inventario");
    private Location location;
    private InventoryView view;
    private ItemStack cursor;
    private boolean op, sneaking, online;

    public Player(UUID uuid, String name, Location location) { super(uuid, name); this.location = location; }

    public void show(String line) {
        String plain = ChatColor.stripColor(line);
        received.add(plain);
        System.out.println(getName() + ": " + plain);
    }

    public void sendMessage(String message) { show(message); }
    public void sendActionBar(Component message) { show("[barra] " + LegacyComponentSerializer.legacySection().serialize(message)); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { show("[título] " + title + " | " + subtitle); }
    public void playSound(Location loc, Sound sound, float volume, float pitch) { show("[sonido] " + sound); }
    public void setVelocity(Vector velocity) { show("[empuje] " + velocity); }

    public void spawnParticle(Particle particle, Location loc, int count, double dx, double dy, double dz, double extra) {
        show("[partículas] " + particle + " x" + count + " en " + loc);
    }

    /**
     * Only op or an added permission grants it here; Bukkit also applies the permission's declared
     * default, so a default-true permission is held by everyone.
     */
    public boolean hasPermission(String permission) { return op || permissions.contains(permission); }
    public void addPermission(String permission) { permissions.add(permission); }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; if (online) playedBefore = true; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public Inventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return view; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }

    /**
     * Bukkit's teleport returns a boolean success; here it returns nothing and always succeeds.
     */
    public void teleport(Location to) { location = to.clone(); show("[teletransporte] " + to); }

    /** Moves without a message, as walking does. */
    public void setLocation(Location to) { location = to.clone(); }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    /**
     * Bukkit's openInventory returns the new InventoryView; here it returns nothing.
     */
    public void openInventory(Inventory inv) {
        if (view != null) view.getTopInventory().getViewers().remove(this);
        view = new InventoryView(inv, this);
        show("[menú] " + inv.getTitle());
        for (int i = 0; i < inv.getSize(); i++) showSlot(i, inv.getItem(i));
        inv.getViewers().add(this);
    }

    public void closeInventory() {
        if (view == null) return;
        view.getTopInventory().getViewers().remove(this);
        view = null;
        show("[menú cerrado]");
    }

    /** Prints a slot whose item has a name that is not blank: material, name and lore. */
    public void showSlot(int slot, ItemStack item) {
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null || ChatColor.stripColor(meta.getDisplayName()).isBlank()) return;
        show("  [" + slot + "] " + item.getType() + " " + meta.getDisplayName()
                + (meta.getLore().isEmpty() ? "" : " | " + String.join(" | ", meta.getLore())));
    }
}
