// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    /** x */
    public final int f_45578_;
    /** z */
    public final int f_45579_;
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
        this.x = x;
        this.z = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public ChunkPos(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    /** toLong() */
    public long m_45588_() {
        return m_45589_(x, z);
    }

    public long toLong() {
        return m_45588_();
    }

    /** asLong(int, int) */
    public static long m_45589_(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** getMinBlockX() / getMinBlockZ() / getMaxBlockX() / getMaxBlockZ() */
    public int m_45604_() {
        return x << 4;
    }

    /**
     * getMinBlockZ(). The vanilla maximum-block getters, which add 15 to the minimum, are absent
     * here.
     */
    public int m_45605_() {
        return z << 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return 1664525 * x + 1013904223 ^ 1664525 * (z ^ -559038737) + 1013904223;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
