// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    public LongTag(long data) {
        super(TAG_LONG, data, "L");
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }
}
