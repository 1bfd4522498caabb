/*
 * Reads the performance engine settings from a properties file in the Forge config directory and
 * returns them as an immutable `Settings` record. Each key is parsed on its own, with a default
 * and, for numbers, a clamping range. A file that fails to read or is missing simply yields
 * defaults. When no file exists, a default copy is written for the user to edit. `Settings.allows`
 * combines the master switch with the flag for each work category.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

public final class AirosPerformanceConfig {
    public static final String FILE_NAME = "airoscommandsplus-performance.properties";
    /**
     * Resolved once when the class loads, against the Forge config directory.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);

    private AirosPerformanceConfig() {
    }

    public static Settings load() {
        Properties props = new Properties();
        // A missing path or one that is not a regular file leaves `props` empty, so every key
        // below takes its default.
        if (Files.isRegularFile(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                props.load(reader);
            } catch (IOException ex) {
                System.err.println("[Airo's Performance] Could not read config: " + ex);
            }
        }

        boolean enabled = bool(props, "enabled", false);
        // Parsed values are clamped, so `workerThreads=40` becomes 16 and `0` becomes 1.
        int threads = integer(props, "workerThreads", 2, 1, 16);
        int queueLimit = integer(props, "maxQueuedPerCategory", 24, 1, 256);
        int age = integer(props, "maxTaskAgeMillis", 15_000, 10, 120_000);
        // The upper bound is the already clamped category limit: with `maxQueuedPerCategory=4`, a
        // value of 8 becomes 4.
        int dimensionLimit = integer(props, "maxQueuedPerDimension", 8, 1, queueLimit);
        boolean perDimension = bool(props, "dimensionBackgroundProcessing", false);
        boolean profile = bool(props, "dimensionTickProfiling", false);

        // Only these five categories get an entry. For any other category `get` returns null and
        // `allows` reports false.
        Map<AirosWorkScheduler.Category, Boolean> categories =
                new EnumMap<>(AirosWorkScheduler.Category.class);
        categories.put(AirosWorkScheduler.Category.WILD_SYMBIOTE,
                bool(props, "wildSymbioteCalculations", true));
        categories.put(AirosWorkScheduler.Category.PLAYER_SYMBIOTE,
                bool(props, "playerSymbioteCalculations", true));
        categories.put(AirosWorkScheduler.Category.PLAYER,
                bool(props, "playerCalculations", false));
        categories.put(AirosWorkScheduler.Category.ATLAS,
                bool(props, "atlasTileProcessing", true));
        categories.put(AirosWorkScheduler.Category.BACKGROUND,
                bool(props, "backgroundCalculations", true));

        // Defaults are written only when nothing exists at the path. An existing file is never
        // rewritten, so keys added later do not appear in it unless the user adds them.
        if (!Files.exists(FILE)) {
            Properties defaults = new Properties();
            defaults.setProperty("enabled", "false");
            defaults.setProperty("workerThreads", "2");
            defaults.setProperty("maxQueuedPerCategory", "24");
            defaults.setProperty("maxTaskAgeMillis", "15000");
            defaults.setProperty("wildSymbioteCalculations", "true");
            defaults.setProperty("playerSymbioteCalculations", "true");
            defaults.setProperty("playerCalculations", "false");
            defaults.setProperty("atlasTileProcessing", "true");
            defaults.setProperty("backgroundCalculations", "true");
            defaults.setProperty("dimensionBackgroundProcessing", "false");
            defaults.setProperty("dimensionTickProfiling", "false");
            defaults.setProperty("maxQueuedPerDimension", "8");
            try {
                Files.createDirectories(FILE.getParent());
                try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                    defaults.store(writer, "Airo's Commands+ Performance Engine. Experimental; OFF by default.\n"
                            + "Only immutable snapshots may be processed off-thread.\n"
                            + "Wild/player symbiote queues require an explicit compatibility integration.");
                }
            } catch (IOException ex) {
                System.err.println("[Airo's Performance] Could not write defaults: " + ex);
            }
        }
        // `Map.copyOf` returns an unmodifiable map, so the returned settings cannot be changed
        // through `categories`.
        return new Settings(enabled, threads, queueLimit, age,
                dimensionLimit, perDimension, profile, Map.copyOf(categories));
    }

    /**
     * Accepts only "true" or "false", trimmed and case-insensitive. A value such as "yes" or "1"
     * falls back to `def`.
     */
    private static boolean bool(Properties props, String key, boolean def) {
        String value = props.getProperty(key);
        return value == null ? def
                : "true".equalsIgnoreCase(value.trim()) ? true : "false".equalsIgnoreCase(value.trim()) ? false : def;
    }

    /**
     * A missing key parses `def` and is clamped to `[low, high]`. Text that is not an integer
     * returns `def` unclamped.
     */
    private static int integer(Properties props, String key, int def, int low, int high) {
        try {
            return Math.max(low, Math.min(high, Integer.parseInt(
                    props.getProperty(key, Integer.toString(def)).trim())));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /**
     * `maxTaskAgeMillis` is stored as a long, widened from the int parsed in `load`.
     */
    public record Settings(boolean enabled,
                           int workerThreads,
                           int maxQueuedPerCategory,
                           long maxTaskAgeMillis,
                           int maxQueuedPerDimension,
                           boolean dimensionBackgroundProcessing,
                           boolean dimensionTickProfiling,
                           Map<AirosWorkScheduler.Category, Boolean> categories) {
        /**
         * True only when the master `enabled` flag is set and the category maps to `Boolean.TRUE`.
         * Null or absent entries give false.
         */
        public boolean allows(AirosWorkScheduler.Category category) {
            return enabled && Boolean.TRUE.equals(categories.get(category));
        }
    }
}
