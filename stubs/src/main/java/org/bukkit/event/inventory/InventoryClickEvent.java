// Stand-in for Bukkit's org.bukkit.event.inventory.InventoryClickEvent: a raw slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final ClickType click;
    private final Inventory clicked;
    private final int slot;

    /** Raw slots below the top inventory's size are in it; the rest are in the player's own. */
    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.click = click;
        int top = view.getTopInventory().getSize();
        // Unlike Bukkit, bottom slots aren't remapped, so the hotbar isn't 0-8.
        this.clicked = rawSlot < top ? view.getTopInventory() : view.getBottomInventory();
        this.slot = rawSlot < top ? rawSlot : rawSlot - top;
    }

    public InventoryView getView() { return view; }
    public Player getWhoClicked() { return view.getPlayer(); }
    public Inventory getClickedInventory() { return clicked; }
    public ItemStack getCurrentItem() { return clicked.getItem(slot); }
    public int getSlot() { return slot; }
    public ClickType getClick() { return click; }
}
