/*
 * Draws a black screen transition over the HUD, driven by phase: 1 closes over DURATION_NANOS, 2
 * holds fully black, 3 opens again, and 0 draws nothing. Other classes move between phases through
 * setActive, teleportPhase and the DH methods, and render moves 1 to 2 and 3 to 0 when the timer
 * runs out. While any phase is active, chat is blocked and each tick closes other screens, except
 * AirosDhChoiceScreen and DeathScreen. Losing the level resets all state.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosSpawnStandbyClient {
    /**
     * 550 ms for each closing or opening animation.
     */
    private static final long DURATION_NANOS = 550_000_000L;

    private static int phase = 0; // 0 none, 1 closing, 2 fully closed standby, 3 opening to reveal world
    private static long started;
    /**
     * True from setActive(true) until the transition is released; setActive(false) only acts while
     * it is set.
     */
    private static boolean spawn;
    private static boolean dhTransition;
    private static boolean dhPromptRequested;
    private static boolean dhPromptReady;

    private AirosSpawnStandbyClient() {
    }

    public static void setActive(boolean enabled) {
        if (enabled) {
            spawn = true;
            dhTransition = false;
            phase = 1;
            started = System.nanoTime();
        } else if (spawn) {
            // When a DH prompt was requested and AirosDistantHorizonsClient.installed() holds, the
            // screen stays black instead of opening. The choice screen then opens on a later tick.
            if (dhPromptRequested && AirosDistantHorizonsClient.installed()) {
                dhPromptReady = true;
                phase = 2;
            } else {
                phase = 3;
                started = System.nanoTime();
            }
        }
    }

    public static void requestFirstJoinDhPrompt() {
        dhPromptRequested = true;
        // With no transition running, the prompt shows on the next tick that has no screen;
        // otherwise it waits for setActive(false).
        if (phase == 0 && !spawn)
            dhPromptReady = true;
    }

    public static void releaseAfterDhChoice() {
        dhPromptRequested = false;
        dhPromptReady = false;
        dhTransition = false;
        spawn = false;
        // Only an active transition opens; phase 0 stays untouched.
        if (phase != 0) {
            phase = 3;
            started = System.nanoTime();
        }
    }

    public static void startDhTransition() {
        dhPromptRequested = false;
        dhPromptReady = false;
        dhTransition = true;
        spawn = false;
        // If already fully black, it stays black until finishDhTransition; otherwise it starts
        // closing.
        if (phase != 2) {
            phase = 1;
            started = System.nanoTime();
        }
    }

    public static void finishDhTransition() {
        // Ignored unless startDhTransition ran first.
        if (!dhTransition)
            return;
        dhTransition = false;
        spawn = false;
        phase = 3;
        started = System.nanoTime();
    }

    /**
     * 1 starts closing, 2 starts opening, and 3 removes the overlay at once; other values change
     * nothing.
     */
    public static void teleportPhase(int value) {
        if (value == 1) {
            spawn = false;
            phase = 1;
            started = System.nanoTime();
        } else if (value == 2) {
            phase = 3;
            started = System.nanoTime();
        } else if (value == 3) {
            phase = 0;
            spawn = false;
        }
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (phase != 0 && event.getNewScreen() instanceof ChatScreen)
            event.setCanceled(true);
    }

    /**
     * Lowest priority, so it runs after the other handlers of this GUI event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(RenderGuiEvent.Post event) {
        if (phase == 0)
            return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            // With no player there is no overlay, and the phase resets.
            phase = 0;
            return;
        }

        long now = System.nanoTime();
        // Progress is clamped to 0..1; for example, 275 ms into a phase gives 0.5.
        double elapsed = Math.min(1.0, (now - started) / (double) DURATION_NANOS);

        // A finished close becomes the black hold, and a finished open ends the overlay.
        if (phase == 1 && elapsed >= 1.0)
            phase = 2;
        if (phase == 3 && elapsed >= 1.0) {
            phase = 0;
            return;
        }

        // closed is the covered fraction: 1 while holding, eased upward while closing and eased
        // downward while opening.
        double closed = phase == 2 ? 1.0 : phase == 1 ? ease(elapsed) : 1.0 - ease(elapsed);
        GuiGraphics g = event.getGuiGraphics();
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(0.0, 0.0, 1000.0);

        try {
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();

            // Near full cover, one full rectangle replaces the cell grid.
            if (closed >= 0.9999) {
                g.m_280509_(0, 0, w, h, 0xFF000000);
            } else if (closed > 0.0001) {
                // Cell size is the longer screen side divided by 150, clamped to 5..10; for
                // example, 1920 gives 12, clamped to 10, and 854 gives 5.
                int cell = Math.max(5, Math.min(10, Math.max(w, h) / 150));
                double cx = w / 2.0;
                double cy = h / 2.0;
                double radius = Math.hypot(cx, cy);

                for (int y = 0; y < h; y += cell) {
                    for (int x = 0; x < w; x += cell) {
                        double dx = x + cell * 0.5 - cx;
                        double dy = y + cell * 0.5 - cy;
                        // Distance of the cell centre from the screen centre, scaled so that a
                        // corner is 1.
                        double r = Math.hypot(dx, dy) / radius;
                        // The clear circle shrinks as closed rises, with a six-lobed wobble of
                        // amplitude 0.055 that rotates as closed changes; cells at or beyond it
                        // are painted black. At closed 0.5, the radius is near 0.5.
                        double rim = (1.0 - closed)
                                + 0.055 * Math.sin(6.0 * Math.atan2(dy, dx) + closed * 12.0);
                        if (r >= rim) {
                            // The extra pixel overlaps neighbouring cells to avoid gaps, and the
                            // rectangle is clipped to the screen size.
                            g.m_280509_(x, y, Math.min(w, x + cell + 1), Math.min(h, y + cell + 1), 0xFF000000);
                        }
                    }
                }
            }
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    private static double ease(double t) {
        // Smoothstep: 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
        return t * t * (3.0 - 2.0 * t);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        Minecraft mc = Minecraft.m_91087_();
        // When f_91073_ is null, all transition and prompt state resets, so nothing carries into
        // the next world.
        if (mc.f_91073_ == null) {
            phase = 0;
            spawn = false;
            dhTransition = false;
            dhPromptReady = false;
            dhPromptRequested = false;
            return;
        }
        // The prompt opens only when f_91080_ shows no screen.
        if (dhPromptReady && mc.f_91080_ == null) {
            dhPromptReady = false;
            mc.m_91152_(new AirosDhChoiceScreen());
        }
        // During a transition, any other screen is closed each tick, except the choice screen and
        // the death screen.
        if (phase != 0 && mc.f_91080_ != null
                && !(mc.f_91080_ instanceof AirosDhChoiceScreen)
                && !(mc.f_91080_ instanceof DeathScreen)) {
            mc.m_91152_(null);
        }
    }
}
