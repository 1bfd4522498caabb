// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData by name, kept in {@code <world>/data/<name>.dat}. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    /** computeIfAbsent(load, create, name): the loaded or cached data, else a new one. */
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T data = m_164858_(load, name);
        if (data == null) {
            data = create.get();
            m_164855_(name, data);
        }
        return data;
    }

    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return m_164861_(load, create, name);
    }

    /** get(load, name): the cached data, or the data read from its file, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            CompoundTag root = read(name);
            // Only a file that was read is cached, so a missing file is looked for again on each
            // call, while the game caches that null too and passes the tag through its data fixer,
            // which is not done here.
            if (root != null) {
                cached = load.apply(root.m_128469_("data"));
                cache.put(name, cached);
            }
        }
        return (T) cached;
    }

    public <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        return m_164858_(load, name);
    }

    /** set(name, data) */
    public synchronized void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    private CompoundTag read(String name) {
        Path file = file(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            return standin.NbtIo.read(file);
        } catch (IOException e) {
            System.err.println("[standin] could not read saved data " + file + ": " + e);
            return null;
        }
    }

    /** save(): writes every dirty data to its file. */
    public synchronized void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue() != null) {
                e.getValue().m_77757_(file(e.getKey()));
            }
        }
    }

    public void save() {
        m_78151_();
    }
}
