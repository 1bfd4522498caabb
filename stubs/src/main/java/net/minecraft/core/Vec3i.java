// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    protected int x;
    protected int y;
    protected int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX() */
    public int m_123341_() {
        return x;
    }

    /** getY() */
    public int m_123342_() {
        return y;
    }

    /** getZ() */
    public int m_123343_() {
        return z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /** distSqr(Vec3i): squared distance between the two positions. */
    public double m_123331_(Vec3i other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distSqr(Vec3i other) {
        return m_123331_(other);
    }

    /** closerToCenterThan(Position, double): the block centre is within the distance of the point. */
    public boolean m_203195_(Position pos, double distance) {
        double dx = x + 0.5D - pos.m_7096_();
        double dy = y + 0.5D - pos.m_7098_();
        double dz = z + 0.5D - pos.m_7094_();
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }

    public boolean closerToCenterThan(Position pos, double distance) {
        return m_203195_(pos, distance);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    /**
     * Returns only -1, 0 or 1 through Integer.compare and cannot overflow; vanilla subtracts the
     * coordinates, so it returns the difference itself, whose sign can flip when values are far
     * apart (Integer.MIN_VALUE against 1).
     */
    @Override
    public int compareTo(Vec3i o) {
        if (y != o.y) {
            return Integer.compare(y, o.y);
        }
        if (z != o.z) {
            return Integer.compare(z, o.z);
        }
        return Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return "Vec3i{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
