// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Declares only these two lookups, while vanilla's BlockGetter also has getBlockEntity and a
 * default clip.
 */
public interface BlockGetter {
    /** getBlockState(BlockPos) */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState(BlockPos) */
    FluidState m_6425_(BlockPos pos);
}
