/*
 * Reads two boolean settings from a properties file in the game directory's config folder and
 * creates the file with both set to false when it is missing. loadingScreenEnabled reads the file
 * again on every call. manageSingleplayerDh reads it once and keeps the result in a static field,
 * so later edits to that setting take effect only in a new JVM.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;

public final class AirosDhTransitionConfig {
    private static final String FILE = "airoscommandsplus-dh-loading.properties";
    /**
     * Null means the file has not been read yet; after the first call the field holds a value for
     * the rest of the JVM's life.
     */
    private static Boolean cachedSingleplayerManagement;

    private AirosDhTransitionConfig() {}

    private static Path configPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("config").resolve(FILE);
    }

    public static boolean loadingScreenEnabled() {
        Path file = configPath();
        // When the file is missing, the defaults are written and false is returned without reading
        // anything. A failed write is ignored, so the next call tries to create the file again.
        if (!Files.isRegularFile(file)) {
            try {
                Files.createDirectories(file.getParent());
                Properties defaults = new Properties();
                defaults.setProperty("loadingScreenEnabled", "false");
                defaults.setProperty("manageSingleplayerDh", "false");
                try (OutputStream out = Files.newOutputStream(file)) {
                    defaults.store(out, "Airo's Commands+ Distant Horizons toggle transition only. Does not affect spawn or teleport loading screens.");
                }
            } catch (Exception ignored) {
            }
            return false;
        }
        try {
            Properties settings = new Properties();
            try (InputStream in = Files.newInputStream(file)) {
                settings.load(in);
            }
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a value
            // such as "yes" or "1" reads as false; trim lets surrounding spaces through.
            return Boolean.parseBoolean(settings.getProperty("loadingScreenEnabled", "false").trim());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean manageSingleplayerDh() {
        if (cachedSingleplayerManagement != null) return cachedSingleplayerManagement;
        // If the file could not be created, the read below throws and false is cached.
        loadingScreenEnabled(); // creates default file
        try {
            Properties settings = new Properties();
            try (InputStream in = Files.newInputStream(configPath())) {
                settings.load(in);
            }
            cachedSingleplayerManagement =
                    Boolean.parseBoolean(settings.getProperty("manageSingleplayerDh", "false").trim());
        } catch (Exception ignored) {
            cachedSingleplayerManagement = false;
        }
        return cachedSingleplayerManagement;
    }
}
