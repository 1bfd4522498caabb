// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0F, 0.0F);
    /** x */
    public final float f_82470_;
    /** y */
    public final float f_82471_;
    public final float x;
    public final float y;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec2 v && Float.compare(v.x, x) == 0 && Float.compare(v.y, y) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
