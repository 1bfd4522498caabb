/*
 * Drives the mod's teleport transition from the server with
 * AirosNetwork.teleportTransition(player, phase), then checks the client after a tick. Phase 1
 * closes the open screen, blocks chat and, after a real-time wait, draws an opaque black fill over
 * the GUI area. Phase 2 clears the fill and lets screens open, and phase 3 lifts the hold at once.
 * Each test boots a fresh host in its own temp dir.
 */
package com.eldetra.airoscommandsplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

class TeleportTransitionTest {
    @TempDir
    Path dir;

    /** One frame of the HUD: everything drawn, fills included. */
    private static List<String> frame() {
        Minecraft mc = Minecraft.m_91087_();
        // A new GuiGraphics for each call, so the returned list holds only this one HUD pass.
        GuiGraphics graphics = new GuiGraphics(mc);
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), graphics, 1.0F));
        return graphics.standinDrawn();
    }

    private static String fullBlack() {
        Minecraft mc = Minecraft.m_91087_();
        // Built from the GUI-scaled size, so the expected fill follows the current GUI scale: a
        // 1920x1080 window at scale 2 gives "fill 0,0,960,540 0xFF000000".
        return "fill 0,0," + mc.m_91268_().m_85445_() + "," + mc.m_91268_().m_85446_() + " 0xFF000000";
    }

    static boolean chatOpens() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new ChatScreen(""));
        boolean opened = mc.f_91080_ instanceof ChatScreen;
        // Closing again leaves no screen open, so a check never changes the state that the
        // following assertions read.
        mc.m_91152_(null);
        return opened;
    }

    private static ServerPlayer alex() {
        return Host.server.getPlayerList().m_11255_("Alex");
    }

    // J38: phase 1 closes the view to black and holds screens back, phase 2 opens it again
    @Test
    void transitionClosesToBlackHoldsScreensAndOpensAgain() throws Exception {
        TestHost.boot(dir);
        TestHost.run("join Alex");
        TestHost.settle("Alex");
        // Opens a screen first, so that the null check after phase 1 proves the transition closed
        // it.
        TestHost.run("key key.airoscommandsplus.main_menu");
        Minecraft mc = Minecraft.m_91087_();
        assertNotNull(mc.f_91080_);

        AirosNetwork.teleportTransition(alex(), 1);
        TestHost.run("tick");
        assertNull(mc.f_91080_);
        assertFalse(chatOpens());
        // The black is checked after real time, not ticks, so the overlay is expected to build up
        // on the wall clock.
        Thread.sleep(600);
        assertTrue(frame().contains(fullBlack()));

        AirosNetwork.teleportTransition(alex(), 2);
        TestHost.run("tick");
        Thread.sleep(600);
        // Only fully opaque black fills are ruled out, so this checks that no such fill remains
        // after phase 2.
        assertTrue(frame().stream().noneMatch(line -> line.endsWith("0xFF000000")));
        assertTrue(chatOpens());
        TestHost.run("key key.airoscommandsplus.main_menu");
        assertInstanceOf(AirosMainMenuScreen.class, mc.f_91080_);
    }

    // Phase 3 drops the overlay at once; with the loading screen switched off no phase reaches the client
    @Test
    void phaseThreeDropsAtOnceAndTheSwitchOffSendsNothing() throws Exception {
        Path config = dir.resolve("config/airoscommandsplus.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "teleportLoadingScreenEnabled=true\n");
        TestHost.boot(dir);
        // The reload makes the running mod read the properties file written above.
        TestHost.run("join Alex", "console: /airo reload");
        AirosNetwork.teleportTransition(alex(), 1);
        TestHost.run("tick");
        assertFalse(chatOpens());
        AirosNetwork.teleportTransition(alex(), 3);
        TestHost.run("tick");
        // No sleep is needed: one tick after phase 3 chat opens again.
        assertTrue(chatOpens());

        Files.writeString(config, "teleportLoadingScreenEnabled=false\n");
        TestHost.run("console: /airo reload");
        AirosNetwork.teleportTransition(alex(), 1);
        TestHost.run("tick");
        // With the switch off, phase 1 no longer holds chat back.
        assertTrue(chatOpens());
    }
}
