// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

/** A resource pack found by the repository: its id ("vanilla", "file/NAME") and where it is. */
public class Pack {
    private final String id;
    private final Path location;

    public Pack(String id, Path location) {
        this.id = id;
        this.location = location;
    }

    /** getId */
    public String m_10446_() {
        return id;
    }

    @Override
    public String toString() {
        return id + (location == null ? "" : " (" + location + ")");
    }
}
