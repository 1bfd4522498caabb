// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockGetter {
    /** isEmptyBlock(BlockPos) */
    boolean m_46859_(BlockPos pos);

    /** getMinBuildHeight() */
    int m_141937_();

    /** getMaxBuildHeight() */
    int m_151558_();

    /** isClientSide() */
    boolean m_5776_();
}
