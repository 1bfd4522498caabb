// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package net.minecraft.stats;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;

/** A player's statistics, kept in {@code <world>/stats/<uuid>.json}. Only custom statistics are saved. */
public class ServerStatsCounter extends StatsCounter {
    private static final Pattern ENTRY = Pattern.compile("\"([a-z0-9_.-]+:[a-z0-9_./-]+)\"\\s*:\\s*(-?\\d+)");
    private final Path file;

    public ServerStatsCounter(Path file) {
        this.file = file;
        if (Files.isRegularFile(file)) {
            try {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                // Only the minecraft:custom group is read; the real counter loads every statistic
                // type and upgrades old files through the data fixer.
                int custom = json.indexOf("\"minecraft:custom\"");
                if (custom >= 0) {
                    int open = json.indexOf('{', custom);
                    int close = json.indexOf('}', open);
                    Matcher m = ENTRY.matcher(json.substring(open + 1, close));
                    while (m.find()) {
                        stats.put(Stats.f_12988_.m_12902_(new ResourceLocation(m.group(1))), Integer.parseInt(m.group(2)));
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("[standin] could not read stats " + file + ": " + e);
            }
        }
    }

    /** save() */
    public synchronized void m_12818_() {
        Map<String, Integer> custom = new LinkedHashMap<>();
        for (Map.Entry<Stat<?>, Integer> e : stats.entrySet()) {
            if (e.getKey().m_12859_() == Stats.f_12988_) {
                custom.put(e.getKey().m_12867_().toString(), e.getValue());
            }
        }
        StringBuilder json = new StringBuilder("{\"stats\":{\"minecraft:custom\":{");
        boolean first = true;
        for (Map.Entry<String, Integer> e : custom.entrySet()) {
            json.append(first ? "" : ",").append('"').append(e.getKey()).append("\":").append(e.getValue());
            first = false;
        }
        json.append("}},\"DataVersion\":").append(standin.FlatWorld.DATA_VERSION).append('}');
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, json.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[standin] could not save stats " + file + ": " + e);
        }
    }

    public void save() {
        m_12818_();
    }
}
