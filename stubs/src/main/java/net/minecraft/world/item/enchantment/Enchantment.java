// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** An enchantment type: its maximum level and whether it is a curse. Its id comes from BuiltInRegistries.ENCHANTMENT. */
public class Enchantment {
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private final int maxLevel;
    private final boolean curse;

    public Enchantment(int maxLevel, boolean curse) {
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.getKey(this);
        return "enchantment." + id.getNamespace() + "." + id.getPath();
    }

    /** getFullname(level): the English name with the level in roman numerals ("Unbreaking III"). */
    public Component getFullname(int level) {
        // Unlike vanilla, the name is literal English text rather than translatable, and curses
        // get no red style.
        String name = Item.englishName(BuiltInRegistries.ENCHANTMENT.getKey(this).getPath());
        if (level != 1 || maxLevel != 1) {
            name += " " + (level > 0 && level < ROMAN.length ? ROMAN[level] : String.valueOf(level));
        }
        return Component.m_237113_(name);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.getKey(this);
        return "Enchantment{" + (id == null ? "unregistered" : id) + "}";
    }
}
