// Stand-in for the Paper API: a small set of materials.
package org.bukkit;

import java.util.Locale;

public enum Material {
    // A stack size of 0 marks a block that is no item.
    AIR(64), STONE(64), DIAMOND(64), ENDER_PEARL(16), DIAMOND_SWORD(1), WATER(0), LEGACY_STONE(64);
    private final int maxStackSize;
    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }
    public boolean isItem() { return maxStackSize > 0; }
    public boolean isAir() { return this == AIR; }
    public boolean isLegacy() { return name().startsWith("LEGACY_"); }
    public int getMaxStackSize() { return maxStackSize; }
    public NamespacedKey getKey() { return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT)); }
    public static Material matchMaterial(String name) {
        String key = name.startsWith("minecraft:") ? name.substring(10) : name;
        for (Material material : values()) if (material.name().equalsIgnoreCase(key)) return material;
        return null;
    }
}
