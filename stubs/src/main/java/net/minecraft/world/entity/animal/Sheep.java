// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

/** A sheep with a wool colour. */
public class Sheep extends Animal {
    private DyeColor color = DyeColor.WHITE;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    @Override
    public float m_21233_() {
        return 8.0F;
    }

    public DyeColor getColor() {
        return color;
    }

    /** setColor */
    public void m_29855_(DyeColor color) {
        this.color = color;
    }
}
