// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    /** getType() */
    public abstract Type m_6662_();

    public Type getType() {
        return m_6662_();
    }

    /** getLocation() */
    public Vec3 m_82450_() {
        return location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public enum Type { MISS, BLOCK, ENTITY }
}
