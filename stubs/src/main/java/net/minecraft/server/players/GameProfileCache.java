// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Names and UUIDs of every player who joined, kept in {@code usercache.json}. */
public class GameProfileCache {
    private static final Pattern ENTRY = Pattern.compile("\\{\"name\":\"([^\"]*)\",\"uuid\":\"([0-9a-fA-F-]{36})\"");
    private final Path file;
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                Matcher m = ENTRY.matcher(Files.readString(file, StandardCharsets.UTF_8));
                while (m.find()) {
                    put(new GameProfile(UUID.fromString(m.group(2)), m.group(1)));
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[standin] could not read " + file + ": " + e);
            }
        }
    }

    private void put(GameProfile profile) {
        GameProfile old = byId.put(profile.getId(), profile);
        if (old != null) {
            byName.remove(old.getName().toLowerCase(Locale.ROOT));
        }
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    /** add(GameProfile) */
    public synchronized void m_11010_(GameProfile profile) {
        put(profile);
        save();
    }

    public void add(GameProfile profile) {
        m_11010_(profile);
    }

    /** get(String name) */
    public synchronized Optional<GameProfile> m_10996_(String name) {
        // Only cached names are found; when a name is missing or expired, the real cache looks it
        // up through the profile repository.
        return Optional.ofNullable(name == null ? null : byName.get(name.toLowerCase(Locale.ROOT)));
    }

    /** get(UUID) */
    public synchronized Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<GameProfile> get(UUID id) {
        return m_11002_(id);
    }

    public Optional<GameProfile> get(String name) {
        return m_10996_(name);
    }

    /** save() */
    public synchronized void save() {
        StringBuilder json = new StringBuilder("[");
        boolean first = true;
        for (GameProfile p : byId.values()) {
            json.append(first ? "" : ",").append("{\"name\":\"").append(p.getName()).append("\",\"uuid\":\"").append(p.getId())
                    .append("\",\"expiresOn\":\"2999-01-01 00:00:00 +0000\"}");
            first = false;
        }
        json.append(']');
        try {
            Files.writeString(file, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[standin] could not save " + file + ": " + e);
        }
    }
}
