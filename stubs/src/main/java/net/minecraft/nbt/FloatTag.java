// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    public FloatTag(float data) {
        super(TAG_FLOAT, data, "f");
    }

    public static FloatTag valueOf(float data) {
        return new FloatTag(data);
    }
}
