/*
 * Stand-in for org.bukkit.inventory.PlayerInventory of the Paper server API: the offhand slot only.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack itemInOffHand = new ItemStack(Material.AIR, 0);

    public ItemStack getItemInOffHand() {
        return itemInOffHand;
    }

    public void setItemInOffHand(ItemStack item) {
        itemInOffHand = item;
    }
}
