// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public ByteTag(byte data) {
        super(TAG_BYTE, data, "b");
    }

    public static ByteTag valueOf(byte data) {
        // Gives a new tag each call; the real valueOf returns cached ones.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return data ? ONE : ZERO;
    }
}
