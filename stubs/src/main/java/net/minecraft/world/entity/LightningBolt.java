// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A lightning bolt: on its first tick it hurts the living entities within 3 blocks by 5 (unless
 * visual only), then it is gone after a few ticks.
 */
public class LightningBolt extends Entity {
    private static final int LIFE_TICKS = 3;
    private boolean visualOnly;
    private ServerPlayer cause;
    private boolean struck;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /** setCause: the player who called it down. */
    public void m_20879_(ServerPlayer cause) {
        this.cause = cause;
    }

    public ServerPlayer getCause() {
        return cause;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!struck) {
            struck = true;
            if (!visualOnly && m_9236_() != null) {
                AABB area = new AABB(m_20185_() - 3.0D, m_20186_() - 3.0D, m_20189_() - 3.0D,
                        m_20185_() + 3.0D, m_20186_() + 6.0D, m_20189_() + 3.0D);
                // Only living entities are hurt here, and no fire blocks are placed; the game
                // calls thunderHit on every entity in range, which can also transform some mobs.
                for (Entity entity : m_9236_().m_45933_(this, area)) {
                    if (entity instanceof LivingEntity living && living.m_6084_()) {
                        living.setRemainingFireTicks(160);
                        living.hurt(new net.minecraft.world.damagesource.DamageSource("lightningBolt"), 5.0F);
                    }
                }
            }
        }
        if (f_19797_ >= LIFE_TICKS) {
            m_146870_();
        }
    }
}
