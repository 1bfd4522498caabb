/*
 * Keeps the client's world-map style choice, paper or color, loaded lazily from a properties file
 * under the directory given by Minecraft.m_91087_().f_91069_ and written back on every toggle.
 * Read and write errors are swallowed, so a missing or broken file means color, and a failed save
 * keeps the choice only for this session.
 */
package com.eldetra.airoscommandsplus;

public final class AirosAtlasStyle {
    private static boolean loaded;
    private static boolean paper;

    private AirosAtlasStyle() {}

    public static boolean paper() {
        if (!loaded) load();
        return paper;
    }

    public static void toggle() {
        // Calling paper() loads the stored value first, so toggling flips the saved choice rather
        // than the default.
        paper = !paper();
        store();
    }

    private static java.nio.file.Path file() {
        return net.minecraft.client.Minecraft.m_91087_().f_91069_.toPath()
            .resolve("config/airoscommandsplus-atlas-display.properties");
    }

    private static void load() {
        // Set before reading, so a failed load is not retried and paper stays false.
        loaded = true;
        try {
            java.nio.file.Path p = file();
            if (!java.nio.file.Files.isRegularFile(p)) return;
            java.util.Properties properties = new java.util.Properties();
            try (java.io.InputStream in = java.nio.file.Files.newInputStream(p)) {
                properties.load(in);
            }
            paper = "paper".equalsIgnoreCase(properties.getProperty("mapStyle", "color"));
        } catch (Exception ignored) {
        }
    }

    private static void store() {
        try {
            java.nio.file.Path p = file();
            java.nio.file.Files.createDirectories(p.getParent());
            java.util.Properties properties = new java.util.Properties();
            properties.setProperty("mapStyle", paper ? "paper" : "color");
            try (java.io.OutputStream out = java.nio.file.Files.newOutputStream(p)) {
                properties.store(out, "Airo's Atlas world-map appearance");
            }
        } catch (Exception ignored) {
        }
    }
}
