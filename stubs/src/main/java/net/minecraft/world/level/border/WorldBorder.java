// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre; the default size is the vanilla 59999968. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    /** isWithinBounds(BlockPos) */
    public boolean m_61937_(BlockPos pos) {
        return m_61935_(pos.m_123341_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    public boolean isWithinBounds(BlockPos pos) {
        return m_61937_(pos);
    }

    /** isWithinBounds(double, double) */
    public boolean m_61935_(double x, double z) {
        return x >= m_61955_() && x < m_61957_() && z >= m_61956_() && z < m_61958_();
    }

    public boolean isWithinBounds(double x, double z) {
        return m_61935_(x, z);
    }

    /** getMinX() / getMinZ() / getMaxX() / getMaxZ() */
    public double m_61955_() {
        // The border edges are not clamped to the absolute world limit as the game's border is, so
        // a far centre or a large size gives edges beyond it.
        return centerX - size / 2.0D;
    }

    public double m_61956_() {
        return centerZ - size / 2.0D;
    }

    public double m_61957_() {
        return centerX + size / 2.0D;
    }

    public double m_61958_() {
        return centerZ + size / 2.0D;
    }

    /** setCenter(double, double) */
    public void m_61949_(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /** setSize(double) */
    public void m_61917_(double size) {
        this.size = size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setCenter(double x, double z) {
        m_61949_(x, z);
    }
}
