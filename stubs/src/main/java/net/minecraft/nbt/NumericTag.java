// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.nbt;

/** A number tag of one type id; its text form is the number followed by the type's suffix (5b, 3L, 1.5f). */
public abstract class NumericTag implements Tag {
    private final byte id;
    private final Number data;
    private final String suffix;

    protected NumericTag(byte id, Number data, String suffix) {
        this.id = id;
        this.data = data;
        this.suffix = suffix;
    }

    @Override
    public byte getId() {
        return id;
    }

    /** Numbers never change, so a copy is the tag itself. */
    @Override
    public NumericTag copy() {
        return this;
    }

    public long getAsLong() {
        // For a double or float tag this truncates toward zero, so -1.5 gives -1 here (and from
        // getAsInt), where vanilla floors it to -2.
        return data.longValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    public Number getAsNumber() {
        return data;
    }

    @Override
    public String getAsString() {
        return data + suffix;
    }

    public int getAsInt() {
        return (int) getAsLong();
    }

    public short getAsShort() {
        return (short) getAsLong();
    }

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    public float getAsFloat() {
        return (float) getAsDouble();
    }

    @Override
    public String toString() {
        return getAsString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
