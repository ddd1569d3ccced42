// Stand-in for Bukkit's org.bukkit.inventory.meta.ItemMeta: name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName = "";
    private List<String> lore = new ArrayList<>();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name == null ? "" : name; }
    /**
     * Live list, never null; Bukkit gives a copy or null.
     */
    public List<String> getLore() { return lore; }
    public void setLore(List<String> lore) { this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
