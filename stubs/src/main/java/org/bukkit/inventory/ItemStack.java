// Paper API stand-in: a stack of one material; at 0 it becomes AIR.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    public void subtract(int count) {
        amount = Math.max(0, amount - count);
        type = amount == 0 ? Material.AIR : type;
    }
}
