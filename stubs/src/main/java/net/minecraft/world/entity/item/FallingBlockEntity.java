// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A block turned into an entity (it stays where it was made: no physics here). */
public class FallingBlockEntity extends net.minecraft.world.entity.Entity {
    private BlockState blockState;
    /** time: ticks since it started falling. */
    public int f_31942_;
    /** dropItem: whether it drops as an item when it cannot land. */
    public boolean f_31943_ = true;
    private boolean hurtEntities;
    private float fallDamagePerDistance;
    private int fallDamageMax = 40;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** fall: the block at pos becomes a falling block entity in the level; the block itself is cleared. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        entity.blockState = state;
        entity.setPos(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
        // The spot always becomes air here; Minecraft puts the block's fluid there instead, so a
        // waterlogged block leaves water behind.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** setHurtsEntities */
    public void m_149656_(float damagePerDistance, int maxDamage) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = damagePerDistance;
        this.fallDamageMax = maxDamage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_31942_++;
    }
}
