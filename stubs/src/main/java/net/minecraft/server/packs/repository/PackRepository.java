// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The resource packs the client knows: the built-in "vanilla" pack and, for each .zip file or
 * folder with a pack.mcmeta in the resourcepacks folder, "file/NAME". reload() rescans the folder.
 */
public class PackRepository {
    private static final String VANILLA = "vanilla";
    private final Path directory;
    private Map<String, Pack> available = new LinkedHashMap<>();
    private List<Pack> selected = new ArrayList<>();

    public PackRepository(Path directory) {
        this.directory = directory;
    }

    /** reload: rescans the folder; selected packs that are gone are dropped. */
    public void m_10506_() {
        List<String> keep = new ArrayList<>(m_10523_());
        Map<String, Pack> found = new LinkedHashMap<>();
        // Only the vanilla built-in pack is listed; the real client repository also offers other
        // built-in packs, such as Programmer Art.
        found.put(VANILLA, new Pack(VANILLA, null));
        if (Files.isDirectory(directory)) {
            try (Stream<Path> files = Files.list(directory)) {
                files.sorted().forEach(path -> {
                    String name = path.getFileName().toString();
                    boolean zip = Files.isRegularFile(path) && name.toLowerCase(java.util.Locale.ROOT).endsWith(".zip");
                    boolean folder = Files.isDirectory(path) && Files.isRegularFile(path.resolve("pack.mcmeta"));
                    if (zip || folder) {
                        found.put("file/" + name, new Pack("file/" + name, path));
                    }
                });
            } catch (IOException e) {
                System.err.println("Failed to list resource packs: " + e);
            }
        }
        available = found;
        m_10509_(keep);
    }

    /** isAvailable */
    public boolean m_10515_(String id) {
        return available.containsKey(id);
    }

    /** setSelected: the available ones of the ids, in order; "vanilla" always stays, at the bottom. */
    public void m_10509_(Collection<String> ids) {
        List<Pack> next = new ArrayList<>();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !next.contains(pack)) {
                next.add(pack);
            }
        }
        Pack vanilla = available.get(VANILLA);
        if (vanilla != null && !next.contains(vanilla)) {
            next.add(0, vanilla);
        }
        selected = next;
    }

    /** getSelectedIds */
    public Collection<String> m_10523_() {
        List<String> ids = new ArrayList<>();
        for (Pack pack : selected) {
            ids.add(pack.m_10446_());
        }
        return ids;
    }
}
