/*
 * Keeps the open state and a selected chunk for a 154-pixel panel placed left of a sidebar,
 * showing the shared AirosTeamClaimMapView map with Claim and Unclaim buttons. Opening requests a
 * snapshot, and render requests another once more than 4 seconds have passed, so the map keeps
 * following the server while shown. render, click and captures all use left(), top() and the same
 * 211-pixel height, so the hit areas line up with what is drawn.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Side panel beside the Airo menu for viewing and editing team chunk claims.
 */
public final class AirosTeamClaimOverlay {
    private static final int WIDTH = 154;
    private static final int MAP = 132;
    private boolean open;
    /**
     * Integer.MIN_VALUE means no chunk is selected; the Claim and Unclaim buttons do nothing until
     * a map click replaces it.
     */
    private int selectedX = Integer.MIN_VALUE;
    private int selectedZ;
    private long lastRefresh;

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        open = !open;
        if (open) {
            AirosTeamGuiClient.refresh();
            lastRefresh = System.currentTimeMillis();
        }
    }

    private int left(int sidebarLeft) {
        // Puts the panel WIDTH plus a 9-pixel gap left of the sidebar, but never less than 5
        // pixels from the screen edge.
        return Math.max(5, sidebarLeft - WIDTH - 9);
    }

    /**
     * The height argument is ignored; the panel always starts 32 pixels down.
     */
    private int top(int height) {
        return 32;
    }

    public void render(GuiGraphics g, int sidebarLeft, int height, int mx, int my) {
        if (!open) return;
        long now = System.currentTimeMillis();
        if (now - lastRefresh > 4000L) {
            lastRefresh = now;
            AirosTeamGuiClient.refresh();
        }
        int x = left(sidebarLeft);
        int y = top(height);
        int h = 211;
        g.m_280509_(x - 1, y - 1, x + WIDTH + 1, y + h + 1, 0xFF8C7856);
        g.m_280509_(x, y, x + WIDTH, y + h, 0xF1182230);
        g.m_280488_(Minecraft.m_91087_().f_91062_, "TEAM CHUNK CLAIMS", x + 10, y + 7, 0xFFFFD999);

        AirosTeamClaimMapView.render(g, x + 11, y + 23, MAP, selectedX, selectedZ);

        AirosTeamGuiSnapshot s = AirosTeamGuiClient.get();
        if (s != null) {
            String status = selectedX == Integer.MIN_VALUE ? "Select a chunk (17x17)" : "Chunk: " + selectedX + ", " + selectedZ;
            g.m_280488_(Minecraft.m_91087_().f_91062_, status, x + 10, y + 161, 0xFFE5EAF0);
            if (s.team().isBlank()) g.m_280488_(Minecraft.m_91087_().f_91062_, "Join a team to claim", x + 10, y + 174, 0xFFFFBDA0);
            else g.m_280488_(Minecraft.m_91087_().f_91062_, "Green: ours   Red: others", x + 10, y + 174, 0xFFAFCBD9);
        }
        button(g, x + 10, y + 186, 63, "Claim", mx, my);
        button(g, x + 80, y + 186, 63, "Unclaim", mx, my);
    }

    private static void button(GuiGraphics g, int x, int y, int w, String name, int mx, int my) {
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + 18;
        g.m_280509_(x, y, x + w, y + 18, hover ? 0xFF65738A : 0xFF3C4B5C);
        g.m_280509_(x, y, x + w, y + 1, 0xFF9C8E77);
        g.m_280137_(Minecraft.m_91087_().f_91062_, name, x + w / 2, y + 5, 0xFFFFFFFF);
    }

    public boolean click(double mx, double my, int sidebarLeft, int height, int button) {
        if (!open || button != 0) return false;
        int x = left(sidebarLeft);
        int y = top(height);
        // Any left click inside the panel returns true even when it hits neither map nor button,
        // so it is not passed on; other mouse buttons and clicks outside return false.
        if (mx < x || mx >= x + WIDTH || my < y || my >= y + 211) return false;
        int[] chunk = AirosTeamClaimMapView.chunkAt(mx, my, x + 11, y + 23, MAP);
        if (chunk != null) {
            selectedX = chunk[0];
            selectedZ = chunk[1];
            return true;
        }
        // These bounds repeat the button rectangles drawn by render: top at y + 186, height 18,
        // Claim from x + 10 and Unclaim from x + 80, each 63 wide.
        if (my >= y + 186 && my < y + 204 && selectedX != Integer.MIN_VALUE) {
            if (mx >= x + 10 && mx < x + 73) AirosTeamClaimMapView.claim(selectedX, selectedZ, false);
            if (mx >= x + 80 && mx < x + 143) AirosTeamClaimMapView.claim(selectedX, selectedZ, true);
        }
        return true;
    }

    public boolean captures(double mx, double my, int sidebarLeft, int height) {
        if (!open) return false;
        int x = left(sidebarLeft);
        int y = top(height);
        return mx >= x && mx < x + WIDTH && my >= y && my < y + 211;
    }
}
