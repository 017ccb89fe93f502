// Stand-in for the Paper API: slots 0-40 of a player's inventory.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] items = new ItemStack[41];
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    // No client changes the held slot on the console, so it stays the first.
    public int getHeldItemSlot() { return 0; }
}
