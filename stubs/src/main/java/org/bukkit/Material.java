// Stand-in for the Paper server's API: a small set of materials.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(64, true), STONE(64, true), DIAMOND(64, true), ENDER_PEARL(16, true), DIAMOND_SWORD(1, true), WATER(64, false), LEGACY_STONE(64, true);
    private final int maxStackSize; private final boolean item;
    Material(int maxStackSize, boolean item) { this.maxStackSize = maxStackSize; this.item = item; }
    public boolean isItem() { return item; }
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
