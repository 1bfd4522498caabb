/*
 * Reads boolean flags from a properties file in the Forge config directory, rereading the file on
 * every call. If the file does not exist, the first call writes both keys as false and returns
 * false.
 */
package com.eldetra.airoscommandsplus;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

/** Client-only preferences stored in a properties file in the config directory. */
public final class AirosClientPreferences {
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("airoscommandsplus-client.properties");

    private AirosClientPreferences() {}

    /**
     * Any I/O or parse failure yields false, as does a missing key; a value counts as true only if
     * it is "true", ignoring case, after trimming.
     */
    private static boolean read(String key) {
        if (!Files.isRegularFile(FILE)) {
            try {
                Files.createDirectories(FILE.getParent());
                Properties properties = new Properties();
                properties.setProperty("autoSetGuiScaleTwo", "false");
                properties.setProperty("autoRebindTabKey", "false");
                try (OutputStream output = Files.newOutputStream(FILE)) {
                    properties.store(output, "Commands+ optional client-only automatic GUI and keybind changes. Both OFF by default.");
                }
            } catch (Exception ignored) {}
            // Returns false even right after creating the file, because the defaults written are
            // false; a failed write is swallowed, and the next call tries again.
            return false;
        }
        try {
            Properties properties = new Properties();
            try (InputStream input = Files.newInputStream(FILE)) { properties.load(input); }
            return Boolean.parseBoolean(properties.getProperty(key, "false").trim());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean autoSetGuiScaleTwo() { return read("autoSetGuiScaleTwo"); }
    public static boolean autoRebindTabKey() { return read("autoRebindTabKey"); }
}
