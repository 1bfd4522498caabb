// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    public IntTag(int data) {
        super(TAG_INT, data, "");
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }
}
