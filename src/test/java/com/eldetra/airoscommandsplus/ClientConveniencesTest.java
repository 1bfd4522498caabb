/*
 * Checks the client preferences file: written before boot, it makes the first in-game tick set GUI
 * scale 2 and rebind the main-menu key. The change is written to options.txt and marked by a flag
 * file.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientConveniencesTest {
    @TempDir
    Path dir;

    // J32: asked for in the client preferences, the first tick sets GUI scale 2 and moves Tab to the main menu
    @Test
    void firstTickSetsGuiScaleTwoAndMovesTheTabKeyWhenAsked() throws Exception {
        // The folder and file must exist before boot, so that the client reads the preferences as
        // it starts.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/airoscommandsplus-client.properties"),
                "autoSetGuiScaleTwo=true\nautoRebindTabKey=true\n");
        TestHost.boot(dir);
        Minecraft mc = Minecraft.m_91087_();
        // The option reads 0 before any world is joined, so the value of 2 seen later comes from
        // the join tick and not from boot.
        assertEquals(0, mc.f_91066_.m_231928_().m_231551_());

        TestHost.run("join Alex", "tick");
        assertEquals(2, mc.f_91066_.m_231928_().m_231551_());
        assertEquals(2.0D, mc.m_91268_().m_85449_());
        // The vanilla binding f_92099_ is checked against InputConstants.f_84822_, and the mod's
        // main-menu mapping against code 258, the same code that options.txt must store.
        assertEquals(InputConstants.f_84822_, mc.f_91066_.f_92099_.getKey());
        assertEquals(258, AirosClientKeyMappings.MAIN_MENU.getKey().m_84873_());
        // The flag file exists only once the key has been moved.
        assertTrue(Files.exists(dir.resolve("config/airoscommandsplus-tab-opt-in-v2.flag")));
        String options = Files.readString(dir.resolve("options.txt"));
        assertTrue(options.contains("guiScale:2") && options.contains("key_key.airoscommandsplus.main_menu:key.keyboard.258"), options);
    }
}
