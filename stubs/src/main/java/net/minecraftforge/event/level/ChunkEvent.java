// Stand-in for Forge: only what the mod calls, under the names it calls them.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/** An event about a chunk; its level is the chunk's. */
public class ChunkEvent extends net.minecraftforge.eventbus.api.Event {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return chunk.getWorldForge();
    }

    /** Posted when a chunk is loaded into its level. */
    public static class Load extends ChunkEvent {
        /**
         * Forge's isNewChunk is missing, so this flag cannot be read.
         */
        private final boolean newChunk;

        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
            this.newChunk = newChunk;
        }

        /** Host convenience: the level is the chunk's own, so it is not kept apart. */
        public Load(LevelAccessor level, ChunkAccess chunk, boolean newChunk) {
            this(chunk, newChunk);
        }
    }
}
