// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    /** save(CompoundTag): writes the data into the tag and returns it. */
    public abstract CompoundTag m_7176_(CompoundTag tag);

    /** setDirty() */
    public void m_77762_() {
        m_77760_(true);
    }

    /** setDirty(boolean) */
    public void m_77760_(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty() */
    public boolean m_77764_() {
        return dirty;
    }

    public void setDirty() {
        m_77762_();
    }

    public boolean isDirty() {
        return m_77764_();
    }

    /** save(File): when dirty, writes {@code {data: ..., DataVersion: ...}} to the file and clears the flag. */
    public void m_77757_(Path file) {
        if (!dirty) {
            return;
        }
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", standin.FlatWorld.DATA_VERSION);
        try {
            Files.createDirectories(file.getParent());
            standin.NbtIo.write(root, file);
            // The flag is cleared only after a successful write, so a failed save is tried again
            // next call, while the game clears it even when the write fails.
            dirty = false;
        } catch (IOException e) {
            System.err.println("[standin] could not save data " + file + ": " + e);
        }
    }
}
