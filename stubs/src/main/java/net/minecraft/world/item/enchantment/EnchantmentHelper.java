// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Reads and writes the "Enchantments" list of a stack ("StoredEnchantments" on enchanted books). */
public class EnchantmentHelper {
    private static String listKey(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? "StoredEnchantments" : "Enchantments";
    }

    /** getEnchantments(stack): enchantment to level, in list order; unknown ids are skipped. */
    public static Map<Enchantment, Integer> getEnchantments(ItemStack stack) {
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        CompoundTag tag = stack.getTag();
        if (tag == null) {
            return map;
        }
        ListTag list = tag.getList(listKey(stack), 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.getString("id"));
            Enchantment enchantment = id == null ? null : BuiltInRegistries.ENCHANTMENT.get(id);
            if (enchantment != null) {
                map.put(enchantment, Math.max(0, Math.min(255, entry.getInt("lvl"))));
            }
        }
        return map;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return getEnchantments(stack);
    }

    /** setEnchantments(map, stack): replaces the list; levels of 0 or less are left out, an empty list is removed. */
    public static void setEnchantments(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        // Vanilla writes every entry whatever its level, and on a book it only adds to the stored
        // list. This stub drops levels of 0 or less and replaces the list on books too.
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
            ResourceLocation id = BuiltInRegistries.ENCHANTMENT.getKey(e.getKey());
            if (id != null && e.getValue() != null && e.getValue() > 0) {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", id.toString());
                entry.putShort("lvl", (short) (int) e.getValue());
                list.add(entry);
            }
        }
        if (list.isEmpty()) {
            stack.removeTagKey(listKey(stack));
        } else {
            stack.getOrCreateTag().put(listKey(stack), list);
        }
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        setEnchantments(enchantments, stack);
    }
}
