// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** A 16-wide column of a level (a view over the level's block storage). */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    protected final Level level;

    protected ChunkAccess(ChunkPos chunkPos, Level level) {
        this.chunkPos = chunkPos;
        this.level = level;
    }

    /** getPos() */
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    /** getBlockState(BlockPos): the block at the position's x and z taken inside this chunk. */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(new BlockPos(chunkPos.m_45604_() + (pos.m_123341_() & 15), pos.m_123342_(), chunkPos.m_45605_() + (pos.m_123343_() & 15)));
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** getHeight(Heightmap.Types, int localX, int localZ): the first free y above the top block of the column. */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        return level.m_6924_(type, chunkPos.m_45604_() + (x & 15), chunkPos.m_45605_() + (z & 15));
    }

    /** The level this chunk belongs to (Forge's getWorldForge()). */
    public LevelAccessor getWorldForge() {
        // Every chunk here answers its level, while in Forge the base chunk answers null and only
        // a LevelChunk gives its level.
        return level;
    }

    /** getMinBuildHeight() / getHeight() */
    public int m_141937_() {
        return level.m_141937_();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + chunkPos;
    }
}
