// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The fixed properties of a dimension (height range, ceiling, ...). */
public class DimensionType {
    private final int minY;
    private final int height;
    private final boolean hasCeiling;
    private final boolean hasSkyLight;

    public DimensionType(int minY, int height, boolean hasCeiling, boolean hasSkyLight) {
        this.minY = minY;
        this.height = height;
        this.hasCeiling = hasCeiling;
        this.hasSkyLight = hasSkyLight;
    }

    /** getStorageFolder(ResourceKey, Path): the world folder for the overworld, DIM-1 / DIM1 for nether / end. */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension.equals(Level.f_46428_)) {
            return worldFolder;
        }
        if (dimension.equals(Level.f_46430_)) {
            return worldFolder.resolve("DIM1");
        }
        if (dimension.equals(Level.f_46429_)) {
            return worldFolder.resolve("DIM-1");
        }
        return worldFolder.resolve("dimensions").resolve(dimension.m_135782_().m_135827_()).resolve(dimension.m_135782_().m_135815_());
    }

    public static Path getStorageFolder(ResourceKey<Level> dimension, Path worldFolder) {
        return m_196975_(dimension, worldFolder);
    }

    public int minY() {
        return minY;
    }

    public int height() {
        return height;
    }

    public boolean hasCeiling() {
        return hasCeiling;
    }

    /** hasSkyLight() */
    public boolean f_223549_() {
        return hasSkyLight;
    }

    public boolean hasSkyLight() {
        return hasSkyLight;
    }
}
