/*
 * Checks the client compass HUD: the visibility, biome and time switches in the main menu, the
 * config file they are saved to, and which heading labels and biome name are drawn for a given yaw
 * and GUI scale. The HUD state lives in statics shared across tests, so each test forces the
 * switches it needs before drawing. settle() renders several spaced frames so that the timed slide
 * and announcements finish before the drawn lines are read.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

// The HUD keeps its state in statics: the biome is announced once per JVM, by the first test in name order.
@TestMethodOrder(MethodOrderer.MethodName.class)
class CompassHudTest {
    @TempDir
    Path dir;

    /** Draws the HUD over several frames, so the strip's slide and the announcements run their course. */
    private static List<String> settle() throws InterruptedException {
        // Only the last frame's lines are returned, because earlier frames may still show the
        // strip mid-slide.
        List<String> out = TestHost.run("render");
        for (int i = 0; i < 5; i++) {
            // Five gaps of 80 ms give the animations about 400 ms of wall-clock time.
            Thread.sleep(80L);
            out = TestHost.run("render");
        }
        return out;
    }

    // J27: the compass strip is drawn on RenderGuiEvent.Post; its main-menu toggles are saved and hide it
    @Test
    void stripIsDrawnAndMainMenuTogglesAreSaved() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex");
        TestHost.settle("Alex");
        TestHost.alexLooksSouth();
        // An earlier test in this JVM may have switched the compass off, so it is toggled only
        // when needed.
        if (!AirosCompassHud.isVisible()) {
            AirosCompassHud.toggle();
        }
        assertTrue(settle().containsAll(List.of("[screen] S", "[screen] W", "[screen] E")));

        // Clicking the two ON buttons flips them to OFF, and the menu then shows Compass: OFF. The
        // time switch is left alone and is saved as true.
        TestHost.run("key key.airoscommandsplus.main_menu", "click Compass: ON", "click Biome Updates: ON");
        assertTrue(String.join("\n", TestHost.run("screen")).contains("button [Compass: OFF]"));
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(dir.resolve("config/airoscommandsplus-compass.properties"))) {
            saved.load(in);
        }
        assertEquals("false", saved.getProperty("visible"));
        assertEquals("false", saved.getProperty("biomeUpdates"));
        assertEquals("true", saved.getProperty("timeUpdates"));

        TestHost.run("click Close");
        // With the compass hidden, a render after closing the menu draws no lines.
        assertEquals(List.of(), settle());
    }

    // Yaw 180 faces north, so N sits mid-strip and S is out of view; at GUI scale 2 the biome wing opens
    @Test
    void headingPicksTheLabelsAndWideScreensAnnounceTheBiome() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex", "tick");
        if (!AirosCompassHud.isVisible()) {
            AirosCompassHud.toggle();
        }
        if (!AirosCompassHud.isBiomeUpdatesVisible()) {
            AirosCompassHud.toggleBiomeUpdates();
        }
        Minecraft mc = Minecraft.m_91087_();
        // The scale option is set to 2 and mc.m_5741_() is called before drawing; the biome label
        // is expected at this scale.
        mc.f_91066_.m_231928_().m_231514_(2);
        mc.m_5741_();
        ServerPlayer alex = Host.server.getPlayerList().m_11255_("Alex");
        // Only the view changes: Alex keeps his position and turns to yaw 180 with pitch 0.
        alex.teleportTo(alex.serverLevel(), alex.m_20185_(), alex.m_20186_(), alex.m_20189_(), 180.0F, 0.0F);

        List<String> out = settle();
        assertTrue(out.containsAll(List.of("[screen] N", "[screen] W", "[screen] E", "[screen] Plains")), out.toString());
        assertFalse(out.contains("[screen] S"), out.toString());
    }
}
