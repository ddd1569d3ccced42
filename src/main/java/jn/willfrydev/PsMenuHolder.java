/*
 * Carries the context of an open plugin menu: its type, region id, a custom block string and a
 * target player name, all fixed at construction. It serves only as a data carrier, because
 * getInventory returns null and the inventory itself cannot be reached through it.
 */
package jn.willfrydev;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class PsMenuHolder implements InventoryHolder {

    private final String menuType;
    private final String regionId;
    private final String customBlock;
    private final String targetPlayer;

    public PsMenuHolder(String menuType, String regionId, String customBlock, String targetPlayer) {
        this.menuType = menuType;
        this.regionId = regionId;
        this.customBlock = customBlock;
        this.targetPlayer = targetPlayer;
    }

    public String getMenuType() { return menuType; }
    public String getRegionId() { return regionId; }
    public String getCustomBlock() { return customBlock; }
    public String getTargetPlayer() { return targetPlayer; }

    @Override
    public Inventory getInventory() { return null; }
}
