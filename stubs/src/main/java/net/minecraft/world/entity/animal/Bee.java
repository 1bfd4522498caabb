// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A bee: anger time and anger target kept as state. */
public class Bee extends Animal {
    private int remainingPersistentAngerTime;
    private UUID persistentAngerTarget;

    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    public float m_21233_() {
        return 10.0F;
    }

    /** setRemainingPersistentAngerTime */
    public void m_7870_(int ticks) {
        this.remainingPersistentAngerTime = ticks;
    }

    /** setPersistentAngerTarget */
    public void m_6925_(UUID target) {
        this.persistentAngerTarget = target;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (remainingPersistentAngerTime > 0) {
            remainingPersistentAngerTime--;
        }
    }
}
