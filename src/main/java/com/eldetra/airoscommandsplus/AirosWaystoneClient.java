/*
 * Keeps the client's latest list of waystone markers from the server, asks the server for it at a
 * limited rate, and draws the markers on a rectangular map area with a hover tooltip. set replaces
 * the cached list from an incoming packet. refresh empties the list when the server address or
 * dimension changes, then requests at most every 10 seconds. render and hit place markers with the
 * same centre-plus-offset-over-scale formula and the same 7-pixel edge margin, so hover detection
 * matches what is drawn.
 */
package com.eldetra.airoscommandsplus;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Client-side cache and drawing helpers for waystone map markers. */
public final class AirosWaystoneClient {
    private AirosWaystoneClient() {}

    private static final ResourceLocation ICON =
            new ResourceLocation("airoscommandsplus", "textures/gui/atlas_waystone.png");

    /**
     * Scales by width/48 and height/72 so the 48x72 texture fills the given box; the 10x15 box
     * used by render gives about 0.208 on both axes, keeping the texture's proportions.
     */
    public static void drawIcon(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 0F);
        graphics.m_280168_().m_85841_(width / 48f, height / 72f, 1f);
        graphics.m_280163_(ICON, 0, 0, 0f, 0f, 48, 72, 48, 72);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Volatile so a list stored by set is seen by whatever thread later calls markers, hit or
     * render; the field is only ever assigned a whole list, never edited.
     */
    private static volatile List<AirosWaystoneBridge.Marker> markers = List.of();
    /**
     * Wall-clock milliseconds of the last request from refresh; zero means the next refresh sends
     * at once.
     */
    private static long lastRequest;
    /**
     * Last "address/dimension" key seen by refresh, starting empty so the first call always counts
     * as a change.
     */
    private static String lastScope = "";

    public static void set(AirosWaystonePacket packet) {
        markers = packet.markers();
    }

    public static void refresh() {
        Minecraft mc = Minecraft.m_91087_();
        // Clear the cache once whenever the server address or dimension changes.
        String scope = (mc.m_91089_() == null ? "local" : mc.m_91089_().f_105363_)
                + "/" + (mc.f_91073_ == null ? "none" : mc.f_91073_.m_46472_().m_135782_());
        // On a scope change, stale markers from the old server or dimension are dropped and the
        // throttle is reset. This means the new scope is requested on this same call rather than
        // up to 10 seconds later.
        if (!lastScope.equals(scope)) {
            lastScope = scope;
            markers = List.of();
            lastRequest = 0L;
        }

        long now = System.currentTimeMillis();
        // Example: a request at now=50_000 blocks further requests until now reaches 60_000.
        if (now - lastRequest < 10_000L) return;
        lastRequest = now;
        requestNow();
    }

    public static void requestNow() {
        Minecraft mc = Minecraft.m_91087_();
        // No client-side throttle here; the server answers a player at most once per 100 ticks.
        if (mc.m_91403_() != null) AirosNetwork.CHANNEL.sendToServer(new AirosWaystoneRequestPacket());
    }

    public static List<AirosWaystoneBridge.Marker> markers() {
        return markers;
    }

    /**
     * Returns the first marker in list order, from the current dimension, whose projected point
     * lies within 7 pixels of the mouse on both axes, or null. scale is world units per pixel.
     * Example: l=0, r=200, t=0, b=100, cx=cz=0, scale=2 and a marker at x=40, z=-20 gives
     * px=100+20=120 and py=50-10=40.
     */
    public static AirosWaystoneBridge.Marker hit(double cx, double cz, double scale, int l, int t, int r, int b, double mx, double my) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return null;
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();
        for (AirosWaystoneBridge.Marker m : markers) {
            if (!dim.equals(m.dimension())) continue;
            double px = (l + r) / 2.0 + (m.x() - cx) / scale;
            double py = (t + b) / 2.0 + (m.z() - cz) / scale;
            // Markers closer than 7 pixels to any edge are treated as off-map, matching the skip
            // in render.
            if (px < l + 7 || px >= r - 7 || py < t + 7 || py >= b - 7) continue;
            if (Math.abs(mx - px) <= 7 && Math.abs(my - py) <= 7) return m;
        }
        return null;
    }

    /**
     * Coordinates are rounded to whole pixels before the edge test, unlike hit, which keeps
     * fractions.
     */
    public static void render(GuiGraphics g, double cx, double cz, double scale, int l, int t, int r, int b, int mx, int my) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        String dim = mc.f_91073_.m_46472_().m_135782_().toString();
        for (AirosWaystoneBridge.Marker m : markers) {
            if (!dim.equals(m.dimension())) continue;
            int x = (int) Math.round((l + r) / 2.0 + (m.x() - cx) / scale);
            int y = (int) Math.round((t + b) / 2.0 + (m.z() - cz) / scale);
            if (x < l + 7 || x >= r - 7 || y < t + 7 || y >= b - 7) continue;
            // Offsets of 5 and 8 roughly centre the 10x15 icon on the projected point.
            drawIcon(g, x - 5, y - 8, 10, 15);
            if (Math.abs(mx - x) <= 7 && Math.abs(my - y) <= 7) {
                // Tooltip is 152x28 and placed down-right of the mouse, then clamped inside the
                // area. Example: r=200 and mx=190 gives min(47, 202)=47, so the box shifts left to
                // stay inside. Each hovered marker draws its own tooltip, and later ones cover
                // earlier ones.
                int tx = Math.max(l, Math.min(r - 153, mx + 12));
                int ty = Math.max(t, Math.min(b - 29, my + 10));
                g.m_280509_(tx, ty, tx + 152, ty + 28, 0xF117202D);
                g.m_280056_(mc.f_91062_, m.name(), tx + 4, ty + 3, 0xFFFFFFFF, false);
                g.m_280056_(mc.f_91062_, m.worldwide() ? "Public / WorldWide" : "Private / Activated", tx + 4, ty + 15, 0xFFE4C88D, false);
            }
        }
    }
}
