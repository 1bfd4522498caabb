// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ToolAction;

/**
 * An item, a count and an optional tag. As in vanilla, damage lives in the tag ("Damage"), the
 * custom name in display.Name (JSON text) and enchantments in "Enchantments".
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);
    public static final ItemStack f_41583_ = EMPTY;

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        if (item != null && item.canBeDepleted()) {
            setDamageValue(getDamageValue());
        }
    }

    // ---- item and count ----

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public boolean m_41619_() {
        return isEmpty();
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Item m_41720_() {
        return getItem();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean m_150930_(Item other) {
        return is(other);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int m_41613_() {
        return getCount();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41764_(int count) {
        setCount(count);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void m_41774_(int amount) {
        shrink(amount);
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public int m_41741_() {
        return getMaxStackSize();
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int m_41776_() {
        return getMaxDamage();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getItem().canBeDepleted() && (tag == null || !tag.getBoolean("Unbreakable"));
    }

    public boolean m_41763_() {
        return isDamageableItem();
    }

    public int getDamageValue() {
        return tag == null ? 0 : tag.getInt("Damage");
    }

    public int m_41773_() {
        return getDamageValue();
    }

    public void setDamageValue(int damage) {
        getOrCreateTag().putInt("Damage", Math.max(0, damage));
    }

    public void m_41721_(int damage) {
        setDamageValue(damage);
    }

    // ---- tag ----

    public boolean hasTag() {
        return !isEmpty() && tag != null && !tag.isEmpty();
    }

    public boolean m_41782_() {
        return hasTag();
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag m_41783_() {
        return getTag();
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public CompoundTag m_41784_() {
        return getOrCreateTag();
    }

    public void setTag(CompoundTag tag) {
        this.tag = tag;
        if (item != null && item.canBeDepleted()) {
            setDamageValue(getDamageValue());
        }
    }

    public CompoundTag getTagElement(String key) {
        return tag != null && tag.contains(key, 10) ? tag.getCompound(key) : null;
    }

    public void removeTagKey(String key) {
        if (tag != null && tag.contains(key)) {
            tag.remove(key);
            if (tag.isEmpty()) {
                tag = null;
            }
        }
    }

    // ---- names ----

    public Component getHoverName() {
        CompoundTag display = getTagElement("display");
        if (display != null && display.contains("Name", 8)) {
            // Only the first "text" string of the JSON is read here, so styling, extra parts and
            // translatable names are lost; vanilla parses the full component and removes the Name
            // tag when parsing fails, whereas here a null result just falls back to the item name.
            String text = nameText(display.getString("Name"));
            if (text != null) {
                return Component.m_237113_(text);
            }
        }
        return getItem().getName(this);
    }

    public Component m_41786_() {
        return getHoverName();
    }

    /** Sets (or, with null, removes) the custom name, stored as JSON text like vanilla. */
    public ItemStack setHoverName(Component name) {
        if (name == null) {
            // With null, a display compound left empty is removed here; vanilla creates display if
            // absent and leaves it in place.
            CompoundTag display = getTagElement("display");
            if (display != null) {
                display.remove("Name");
                if (display.isEmpty()) {
                    removeTagKey("display");
                }
            }
            return this;
        }
        CompoundTag display = getOrCreateTag().getCompound("display");
        // Stores only the plain text as {"text":...}, dropping style and translation; vanilla
        // serialises the whole component to JSON.
        display.putString("Name", "{\"text\":" + StringTag.valueOf(name.getString()) + "}");
        tag.put("display", display);
        return this;
    }

    public ItemStack m_41714_(Component name) {
        return setHoverName(name);
    }

    public boolean hasCustomHoverName() {
        CompoundTag display = getTagElement("display");
        return display != null && display.contains("Name", 8);
    }

    public boolean m_41788_() {
        return hasCustomHoverName();
    }

    /** The text of a stored name: the "text" of {"text":"..."} JSON, or the string itself when it is not JSON. */
    private static String nameText(String json) {
        String s = json.trim();
        if (!s.startsWith("{")) {
            return s.startsWith("\"") && s.endsWith("\"") && s.length() >= 2 ? unescape(s.substring(1, s.length() - 1)) : s;
        }
        int key = s.indexOf("\"text\"");
        if (key < 0) {
            return null;
        }
        int start = s.indexOf('"', s.indexOf(':', key) + 1);
        if (start < 0) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = start + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                b.append(s.charAt(++i));
            } else if (c == '"') {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        return null;
    }

    private static String unescape(String s) {
        return s.replace("\\\"", "\"").replace("\\\\", "\\");
    }

    // ---- Forge ----

    public boolean canPerformAction(ToolAction action) {
        return !isEmpty() && getItem().canPerformAction(this, action);
    }

    // ---- copies and comparison ----

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    public ItemStack m_41777_() {
        return copy();
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    /** Same item and equal tags (counts are not compared). */
    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        if (a.isEmpty() && b.isEmpty()) {
            return true;
        }
        return Objects.equals(a.tag, b.tag);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return isSameItemSameTags(a, b);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    // ---- NBT ----

    /** Writes id, Count (byte) and tag into the given compound and returns it. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        out.putString("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) getCount());
        if (tag != null) {
            out.put("tag", tag.copy());
        }
        return out;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        return save(out);
    }

    /** of(CompoundTag): reads a stack saved by save; an unknown id gives an empty stack. */
    public static ItemStack of(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.getString("id"));
        Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(item, in.getByte("Count"));
        if (in.contains("tag", 10)) {
            stack.setTag(in.getCompound("tag").copy());
        }
        return stack;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        return of(in);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
