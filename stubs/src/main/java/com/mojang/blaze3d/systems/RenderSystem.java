// Stand-in for Minecraft 1.20.1: only what the mod calls, under the names it calls them.
package com.mojang.blaze3d.systems;

/** Render state switches; nothing is drawn, so they only remember the state. */
public class RenderSystem {
    private static boolean depthTest = true;

    private RenderSystem() {
    }

    public static void disableDepthTest() {
        // No render-thread assertion here, unlike Minecraft's method.
        depthTest = false;
    }
}
