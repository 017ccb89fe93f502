// Stand-in for the Paper server's API: a stack of one material with its meta and enchantments.
package org.bukkit.inventory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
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
    // Equal stacks are those whose whole state serializes to the same bytes.
    @Override public boolean equals(Object other) { return other instanceof ItemStack stack && Arrays.equals(serializeItemsAsBytes(new ItemStack[] {this}), serializeItemsAsBytes(new ItemStack[] {stack})); }
    @Override public int hashCode() { return Arrays.hashCode(serializeItemsAsBytes(new ItemStack[] {this})); }
    public static byte[] serializeItemsAsBytes(ItemStack[] items) {
        PlainTextComponentSerializer text = PlainTextComponentSerializer.plainText(); ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(items.length);
            for (ItemStack item : items) {
                out.writeBoolean(item != null); if (item == null) continue;
                out.writeUTF(item.type.name()); out.writeInt(item.amount); out.writeUTF(item.meta.displayName() == null ? "" : "=" + text.serialize(item.meta.displayName()));
                out.writeInt(item.meta.lore().size()); for (Component line : item.meta.lore()) out.writeUTF(text.serialize(line));
                out.writeInt(item.enchantments.size()); for (Map.Entry<Enchantment, Integer> entry : item.enchantments.entrySet()) { out.writeUTF(entry.getKey().name()); out.writeInt(entry.getValue()); }
            }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bytes.toByteArray();
    }
}
