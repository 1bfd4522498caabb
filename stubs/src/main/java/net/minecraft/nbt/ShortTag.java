// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    public ShortTag(short data) {
        super(TAG_SHORT, data, "s");
    }

    public static ShortTag valueOf(short data) {
        return new ShortTag(data);
    }
}
