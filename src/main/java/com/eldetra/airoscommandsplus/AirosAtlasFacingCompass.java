/*
 * Draws a facing compass onto a GUI: the dial texture first, then an arrow of three filled
 * triangles rotated to the player's smoothed yaw, then a small two-tone cap at the pivot. render
 * works out a forward unit vector and its perpendicular. The at helper places arrow points
 * relative to the pivot, and triangle fills each shape pixel by pixel using cross-product edge
 * tests.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class AirosAtlasFacingCompass {
    private static final ResourceLocation DIAL = new ResourceLocation("airoscommandsplus",
        "textures/gui/atlas_compass_dial.png");
    /**
     * Dial width and height in pixels; the texture is drawn at this size from a texture of the
     * same size, so one texel maps to one pixel.
     */
    public static final int SIZE = 76;

    private AirosAtlasFacingCompass() {}

    /**
     * Draws nothing, not even the dial, while the client has no player.
     */
    public static void render(GuiGraphics graphics, int x, int y, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        graphics.m_280163_(DIAL, x, y, 0.0F, 0.0F, SIZE, SIZE, SIZE, SIZE);

        // Blends the previous-tick and current yaw by partialTick, so the arrow turns smoothly
        // between ticks instead of jumping once per tick.
        float yaw = Mth.m_14189_(partialTick, mc.f_91074_.f_19859_, mc.f_91074_.m_146908_());

        // Adding 180 degrees makes yaw 0 give forward (0, 1), pointing down the screen, and yaw
        // 180 give (0, -1), pointing up.
        double radians = Math.toRadians(yaw + 180.0);
        double forwardX = Math.sin(radians);
        double forwardY = -Math.cos(radians);
        // Turning forward by 90 degrees gives the side axis; at yaw 0 this is (-1, 0).
        double sideX = -forwardY;
        double sideY = forwardX;
        // 38 is half of SIZE, and the pivot sits one pixel above the dial's true centre.
        double centerX = x + 38.0;
        double centerY = y + 38.0 - 1.0;

        // Arrow drawn over the dial, rotated so its tip follows the player's heading.
        Point tail = at(centerX, centerY, forwardX, forwardY, -7.0, sideX, sideY, 0.0);
        Point leftWing = at(centerX, centerY, forwardX, forwardY, -1.0, sideX, sideY, -3.0);
        Point rightWing = at(centerX, centerY, forwardX, forwardY, -1.0, sideX, sideY, 3.0);
        Point tip = at(centerX, centerY, forwardX, forwardY, 12.0, sideX, sideY, 0.0);
        Point center = at(centerX, centerY, forwardX, forwardY, 2.0, sideX, sideY, 0.0);
        triangle(graphics, tail, leftWing, rightWing, 0xFF4B5159);
        triangle(graphics, tip, leftWing, center, 0xFFED4B42);
        triangle(graphics, tip, center, rightWing, 0xFFD53032);

        // The cap is a dark 3x3 square around the rounded pivot with a single light pixel in its
        // middle.
        int capX = (int) Math.round(centerX);
        int capY = (int) Math.round(centerY);
        graphics.m_280509_(capX - 1, capY - 1, capX + 2, capY + 2, 0xFF22272E);
        graphics.m_280509_(capX, capY, capX + 1, capY + 1, 0xFFE1E6EA);
    }

    private record Point(double x, double y) {}
    private static Point at(double cx, double cy, double fx, double fy, double forward,
                            double sx, double sy, double side) {
        // Moves forward units along the heading and side units across it; for example, forward 12
        // and side 0 at yaw 0 gives (cx, cy + 12).
        return new Point(cx + fx * forward + sx * side, cy + fy * forward + sy * side);
    }
    /**
     * Twice the signed area of a, b and (x, y); the sign tells which side of line ab the point
     * lies on.
     */
    private static double cross(Point a, Point b, double x, double y) {
        return (b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x);
    }
    /**
     * Tests the centre of each pixel in the bounding box. A pixel is filled when all three edge
     * values share a sign, so either winding order works, and zero counts as inside, so pixels on
     * an edge are drawn.
     */
    private static void triangle(GuiGraphics graphics, Point a, Point b, Point c, int color) {
        int minX = (int) Math.floor(Math.min(a.x, Math.min(b.x, c.x)));
        int maxX = (int) Math.ceil(Math.max(a.x, Math.max(b.x, c.x)));
        int minY = (int) Math.floor(Math.min(a.y, Math.min(b.y, c.y)));
        int maxY = (int) Math.ceil(Math.max(a.y, Math.max(b.y, c.y)));
        for (int py = minY; py <= maxY; py++) {
            for (int px = minX; px <= maxX; px++) {
                double first = cross(a, b, px + 0.5, py + 0.5);
                double second = cross(b, c, px + 0.5, py + 0.5);
                double third = cross(c, a, px + 0.5, py + 0.5);
                if ((first >= 0.0 && second >= 0.0 && third >= 0.0)
                        || (first <= 0.0 && second <= 0.0 && third <= 0.0)) {
                    graphics.m_280509_(px, py, px + 1, py + 1, color);
                }
            }
        }
    }
}
