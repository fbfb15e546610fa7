/*
 * Stand-in for org.bukkit.inventory.ItemStack of the Paper server API.
 */
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * No setters or meta, unlike Bukkit's ItemStack.
 */
public class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
