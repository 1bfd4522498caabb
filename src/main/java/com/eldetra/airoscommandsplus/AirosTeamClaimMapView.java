/*
 * Draws a 17 by 17 chunk grid of team claims around the chunk stored in the latest
 * AirosTeamGuiSnapshot, maps mouse positions back to chunk coordinates, and forwards claim edits.
 * render lays AirosAtlasTileClient terrain under the grid, tints each cell from the snapshot's
 * cells array, outlines the selected chunk and marks the local player. chunkAt divides the square
 * the same way, so a clicked cell matches the drawn one. Before any snapshot has arrived, render
 * fills a plain square and chunkAt returns null.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class AirosTeamClaimMapView {

    public static final int RADIUS = 8;
    /**
     * RADIUS cells on each side of the center chunk plus the center itself gives 17 per side;
     * AirosTeamGuiRequest sizes its cells array from the same constants.
     */
    public static final int CHUNKS = RADIUS * 2 + 1;
    private static final int TERRAIN_GRAY = 0xFF585858;
    private AirosTeamClaimMapView() {
    }

    public static void render(GuiGraphics g,
                              int x, int y, int size, int selectedX, int selectedZ) {
        AirosTeamGuiSnapshot s = AirosTeamGuiClient.get();
        if (s == null) {
            g.m_280509_(x, y, x + size, y + size, TERRAIN_GRAY);
            return;
        }
        double centerX = s.x() * 16.0 + 8.0;
        double centerZ = s.z() * 16.0 + 8.0;
        // With size 132, 17 chunks of 16 blocks span 272 blocks, about 2.06 blocks per pixel;
        // centerX adds 8 so the view is centered on the middle of the snapshot's chunk.
        double blocksPerPixel = CHUNKS * 16.0 / size;
        AirosAtlasTileClient.render(g, centerX, centerZ, blocksPerPixel, x, y, x + size, y + size);

        byte[] cells = s.cells();
        g.m_280588_(x, y, x + size, y + size);
        for (int dz = 0; dz < CHUNKS; dz++) {
            for (int dx = 0; dx < CHUNKS; dx++) {
                int cx = s.x() + dx - RADIUS;
                int cz = s.z() + dz - RADIUS;
                // Each cell edge is rounded on its own, so widths vary by a pixel without leaving
                // gaps: with size 132, cell 0 spans 0 to 8 and cell 1 spans 8 to 16.
                int x0 = x + (int) Math.round(dx * size / (double) CHUNKS);
                int y0 = y + (int) Math.round(dz * size / (double) CHUNKS);
                int x1 = x + (int) Math.round((dx + 1) * size / (double) CHUNKS);
                int y1 = y + (int) Math.round((dz + 1) * size / (double) CHUNKS);
                // Value 1 is a chunk claimed by the player's team and 2 a chunk claimed by another
                // team, as AirosTeamGuiRequest fills them; a cells array of the wrong length is
                // treated as all unclaimed instead of being indexed.
                int c = cells.length == CHUNKS * CHUNKS ? cells[dz * CHUNKS + dx] : 0;
                if (c == 1) g.m_280509_(x0, y0, x1, y1, 0x6044DD88);
                if (c == 2) g.m_280509_(x0, y0, x1, y1, 0x60DD5555);
                g.m_280509_(x0, y0, x1, y0 + 1, 0x40333C48);
                g.m_280509_(x0, y0, x0 + 1, y1, 0x40333C48);
                if (cx == selectedX && cz == selectedZ) {
                    g.m_280509_(x0, y0, x1, y0 + 2, 0xFFFFD77A);
                    g.m_280509_(x0, y1 - 2, x1, y1, 0xFFFFD77A);
                    g.m_280509_(x0, y0, x0 + 2, y1, 0xFFFFD77A);
                    g.m_280509_(x1 - 2, y0, x1, y1, 0xFFFFD77A);
                }
            }
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // The square's left edge in blocks is centerX minus 136, which is the lower x edge of
            // chunk s.x() - RADIUS; the marker is drawn only when the player falls inside the
            // square.
            int px = x + (int) Math.round((mc.f_91074_.m_20185_() - (centerX - size * blocksPerPixel / 2.0))
                    / blocksPerPixel);
            int py = y + (int) Math.round((mc.f_91074_.m_20189_() - (centerZ - size * blocksPerPixel / 2.0))
                    / blocksPerPixel);
            if (px >= x && px < x + size && py >= y && py < y + size) {
                g.m_280509_(px - 2, py - 2, px + 3, py + 3, 0xFFFFFFFF);
            }
        }
        g.m_280618_();
    }

    public static int[] chunkAt(double mouseX, double mouseY,
                                int x, int y, int size) {
        AirosTeamGuiSnapshot s = AirosTeamGuiClient.get();
        if (s == null || mouseX < x || mouseX >= x + size || mouseY < y || mouseY >= y + size) return null;
        // Truncation matches the drawn cells: with size 132, a mouse offset of 131 gives 131 * 17
        // / 132 = 16.87, so cell 16, returned as s.x() + 8.
        int dx = (int) ((mouseX - x) * (double) CHUNKS / size);
        int dz = (int) ((mouseY - y) * (double) CHUNKS / size);
        return new int[]{s.x() + dx - RADIUS, s.z() + dz - RADIUS};
    }

    public static void claim(int x, int z, boolean unclaim) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        AirosTeamGuiSnapshot s = AirosTeamGuiClient.get();
        if (s == null || s.team().isBlank()) {
            mc.f_91074_.m_5661_(Component.m_237113_("Join a team before claiming chunks."), false);
            return;
        }
        // Applies the same 5-chunk limit the server uses around the player's chunk, so an
        // out-of-range edit gets a chat message instead of a request; the server also requires at
        // least SAGE rank.
        if (Math.abs(x - mc.f_91074_.m_146902_().f_45578_) > 5
                || Math.abs(z - mc.f_91074_.m_146902_().f_45579_) > 5) {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "You can view distant claims, but can only edit chunks within 5 chunks of yourself."), false);
            return;
        }
        AirosTeamGuiClient.claim(x, z, unclaim);
    }
}
