// Stand-in for the Paper API: a stack of one material with its meta and enchantments.
package org.bukkit.inventory;

import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemStack {
    private final Material type; private int amount = 1;
    private final ItemMeta meta = new ItemMeta();
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    public ItemStack(Material type) { this.type = type; }
    @Override public ItemStack clone() { ItemStack copy = new ItemStack(type); copy.amount = amount; copy.meta.displayName(meta.displayName()); copy.meta.lore(meta.lore()); copy.enchantments.putAll(enchantments); return copy; }
    public boolean isEmpty() { return type.isAir() || amount < 1; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    // The live meta rather than a copy, so the console can name an item in place.
    public ItemMeta getItemMeta() { return meta; }
    public Component effectiveName() { return meta.displayName() != null ? meta.displayName() : Component.translatable("item.minecraft." + type.getKey().getKey()); }
    public Map<Enchantment, Integer> getEnchantments() { return new EnumMap<>(enchantments); }
    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
    @Override public boolean equals(Object other) { return other instanceof ItemStack stack && Arrays.equals(bytes(), stack.bytes()); }
    @Override public int hashCode() { return Arrays.hashCode(bytes()); }
    private byte[] bytes() { return serializeItemsAsBytes(new ItemStack[] {this}); }
    // Each stack's whole state as JSON, null staying null, so equal contents give equal bytes.
    public static byte[] serializeItemsAsBytes(ItemStack[] items) {
        PlainTextComponentSerializer text = PlainTextComponentSerializer.plainText();
        // This JSON layout is the stub's own; Paper writes stacks in Minecraft's item data format,
        // so the bytes differ from a real server's.
        return new GsonBuilder().serializeNulls().create().toJson(Arrays.stream(items).map(item -> item == null ? null : Arrays.asList(item.type, item.amount, item.meta.displayName() == null ? null : text.serialize(item.meta.displayName()), item.meta.lore().stream().map(text::serialize).toList(), item.enchantments)).toList()).getBytes(StandardCharsets.UTF_8);
    }
}
