// Stand-in for Bukkit's org.bukkit.inventory.Inventory: holder, size, title and slots. A slot set
// while players look at it is shown to them, as a client sees the update.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;
    private final List<Player> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder; this.title = title; this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public List<Player> getViewers() { return viewers; }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
        for (Player p : viewers) p.showSlot(slot, item);
    }
}
