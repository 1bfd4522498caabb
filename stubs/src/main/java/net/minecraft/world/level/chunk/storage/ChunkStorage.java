// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.chunk.storage;

import com.mojang.datafixers.DataFixer;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

/** Reads chunk NBT from the region files of one folder. */
public class ChunkStorage implements AutoCloseable {
    private final Path regionFolder;

    /**
     * fixerUpper and sync are ignored here, while the game keeps the fixer for tag upgrades and
     * gives sync to its region worker.
     */
    public ChunkStorage(Path regionFolder, DataFixer fixerUpper, boolean sync) {
        this.regionFolder = regionFolder;
    }

    /** read(ChunkPos): the chunk's NBT if its region file holds it. */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        // The read runs on the calling thread, so the future is already complete or failed when
        // returned.
        try {
            return CompletableFuture.completedFuture(Optional.ofNullable(standin.RegionFiles.read(regionFolder, pos)));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public CompletableFuture<Optional<CompoundTag>> read(ChunkPos pos) {
        return m_223454_(pos);
    }

    @Override
    public void close() {
    }
}
