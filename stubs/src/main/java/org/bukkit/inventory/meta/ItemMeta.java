// Stand-in for the Paper API: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

public final class ItemMeta {
    private Component displayName; private List<Component> lore = List.of();
    public Component displayName() { return displayName; }
    public void displayName(Component name) { displayName = name; }
    public boolean hasLore() { return !lore.isEmpty(); }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lines) { lore = List.copyOf(lines); }
}
