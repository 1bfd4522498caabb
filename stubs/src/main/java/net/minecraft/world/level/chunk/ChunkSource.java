// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** The chunks of a level. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** getChunkNow(int, int): the chunk when it exists (is loaded), else null. */
    public LevelChunk m_7131_(int x, int z) {
        return level.m_7232_(x, z) ? level.m_6325_(x, z) : null;
    }

    public LevelChunk getChunkNow(int x, int z) {
        return m_7131_(x, z);
    }
}
