// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A collision shape, reduced to one box (a full block) or nothing (null box). Made through Shapes. */
public final class VoxelShape {
    private final AABB box;

    public VoxelShape(AABB box) {
        this.box = box;
    }

    /** The box of the shape, or null when it is empty. */
    public AABB bounds() {
        // An empty shape gives null in this stub, whereas Minecraft's VoxelShape.bounds throws
        // UnsupportedOperationException for an empty shape.
        return box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    /** isEmpty() */
    public boolean m_83281_() {
        return isEmpty();
    }
}
