// Stand-in for the Paper API: a player with an inventory and a cursor item.
package org.bukkit.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class Player {
    private static final AtomicInteger entities = new AtomicInteger();
    private final UUID id; private final String name; private int entityId = entities.incrementAndGet();
    private final PlayerInventory inventory; private ItemStack cursor;
    public Player(UUID id, String name, PlayerInventory inventory) { this.id = id; this.name = name; this.inventory = inventory; }
    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }
    // Console players never die; respawn() stands for a death and a return in one step.
    public boolean isDead() { return false; }
    public void respawn() { entityId = entities.incrementAndGet(); }
    public PlayerInventory getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    public void setItemOnCursor(ItemStack item) { cursor = item; }
    public UUID getUniqueId() { return id; }
    public int getEntityId() { return entityId; }
    public String getName() { return name; }
    // No client is connected to the console, so there is nothing to send.
    public void updateInventory() {}
}
