// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ToolAction;

/** An item type: stack size, durability and names. Its id comes from BuiltInRegistries.ITEM. */
public class Item {
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    /** canBeDepleted(): whether the item has durability. */
    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    /** The block this item places, or null. */
    public Block getBlock() {
        return null;
    }

    public ResourceLocation registryId() {
        return BuiltInRegistries.ITEM.getKey(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = registryId();
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** getDescription(): the English name, derived from the id (diamond_chestplate gives "Diamond Chestplate"). */
    public Component getDescription() {
        // A literal English name here; vanilla returns a translatable component keyed by
        // getDescriptionId, so names come from language files.
        return Component.m_237113_(englishName(registryId().getPath()));
    }

    /** getName(ItemStack): the name a stack of this item shows when it has no custom name. */
    public Component getName(ItemStack stack) {
        return getDescription();
    }

    /** Forge: whether a stack of this item can do the action (swords sweep). */
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return false;
    }

    /** "golden_apple" becomes "Golden Apple". */
    public static String englishName(String path) {
        StringBuilder b = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return b.toString();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "unregistered_item" : id.getPath();
    }

    /** Stack size and durability; an item with durability stacks to 1. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        public Properties stacksTo(int size) {
            // Accepted even after durability was set; vanilla stacksTo throws when the properties
            // already have durability.
            this.maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }
    }
}
