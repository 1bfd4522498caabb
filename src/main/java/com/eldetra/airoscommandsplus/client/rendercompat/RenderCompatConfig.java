/*
 * Loads a fixed set of client render-compatibility boolean switches into public static fields from
 * a properties file in the Forge config directory. The fields start with built-in defaults. load()
 * overlays any values found in the file, runs only once per session, and writes a properties file
 * only when none exists yet. Callers should invoke load() before reading the fields, or they see
 * the defaults.
 */
package com.eldetra.airoscommandsplus.client.rendercompat;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

public final class RenderCompatConfig {
    /**
     * Resolved once when the class initialises, so the path is fixed for the whole session.
     */
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("airoscommandsplus-rendercompat.properties");
    /**
     * Set before any file access, so a failed load is not retried and later calls return at once.
     */
    private static boolean loaded;
    public static boolean enabled = true;
    public static boolean palladiumCompat = true;
    public static boolean emfCompat = true;
    public static boolean skinLayersCompat = true;
    public static boolean entityCullingPlayerProtection = true;
    public static boolean distantPlayersCompat = true;
    public static boolean symbiotesCompat = true;
    public static boolean cosmeticArmorCompat = true;
    public static boolean firstPersonCompat = true;
    public static boolean selfHealInvisiblePlayers = true;
    public static boolean debugLogging = false;
    public static boolean forcePlayerCullingProtection = false;

    private RenderCompatConfig() {}

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            Files.createDirectories(FILE.getParent());
            Properties p = new Properties();
            if (Files.isRegularFile(FILE)) {
                try (InputStream input = Files.newInputStream(FILE)) {
                    p.load(input);
                }
            }
            // Each flag call both reads the key and writes the normalised value back into p, so p
            // ends up holding every key when it is stored below.
            enabled = flag(p, "enabled", enabled);
            palladiumCompat = flag(p, "palladiumCompat", palladiumCompat);
            emfCompat = flag(p, "emfCompat", emfCompat);
            skinLayersCompat = flag(p, "skinLayersCompat", skinLayersCompat);
            entityCullingPlayerProtection = flag(p, "entityCullingPlayerProtection", entityCullingPlayerProtection);
            distantPlayersCompat = flag(p, "distantPlayersCompat", distantPlayersCompat);
            symbiotesCompat = flag(p, "symbiotesCompat", symbiotesCompat);
            cosmeticArmorCompat = flag(p, "cosmeticArmorCompat", cosmeticArmorCompat);
            firstPersonCompat = flag(p, "firstPersonCompat", firstPersonCompat);
            selfHealInvisiblePlayers = flag(p, "selfHealInvisiblePlayers", selfHealInvisiblePlayers);
            debugLogging = flag(p, "debugLogging", debugLogging);
            forcePlayerCullingProtection = flag(p, "forcePlayerCullingProtection", forcePlayerCullingProtection);
            // An existing file is never rewritten, so keys added later are not appended to it;
            // only a fresh file gets the full key list.
            if (!Files.exists(FILE)) {
                try (OutputStream output = Files.newOutputStream(FILE)) {
                    p.store(output, "Airo's Commands+ client-side render compatibility; all third-party hooks optional. Restart client after editing.");
                }
            }
        } catch (Exception e) {
            // Fields assigned before the failure keep their parsed values, and the rest keep their
            // defaults.
            System.err.println("[Airo RenderCompat] Using defaults: " + e.getMessage());
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so "yes", "1" or a typo turns
     * the flag off rather than keeping the fallback.
     */
    private static boolean flag(Properties p, String key, boolean fallback) {
        boolean value = Boolean.parseBoolean(p.getProperty(key, Boolean.toString(fallback)));
        p.setProperty(key, Boolean.toString(value));
        return value;
    }
}
