// Stand-in for Bukkit's org.bukkit.inventory.ItemStack: a material and its meta (AIR has none).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    public ItemMeta getItemMeta() {
        // Returns the stored meta itself; Bukkit returns a copy.
        if (meta != null || type == Material.AIR) return meta;
        return type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
    }
}
