// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    public DoubleTag(double data) {
        super(TAG_DOUBLE, data, "d");
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }
}
