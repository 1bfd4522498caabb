/*
 * Client screen that lists online players five rows at a time, using data held by
 * `AirosAtlasSocialClient`. Opening the screen sends a request to that client. Each frame reads
 * `players()` again, so rows show whatever data has arrived by then. Scrolling moves a shared
 * `offset` that the render pass uses as the first visible index.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class AirosOnlinePlayersScreen extends Screen {
    /**
     * Index of the first row shown. The scroll handler keeps it between 0 and size minus 5.
     */
    private int offset;

    public AirosOnlinePlayersScreen() { super(Component.m_237113_("Online Players")); }

    @Override
    protected void m_7856_() {
        // Sends a fresh data request each time the screen initialises. The list drawn later is
        // read back through `AirosAtlasSocialClient.players()`.
        AirosAtlasSocialClient.request(0, 0);
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Server Information"),
                b -> f_96541_.m_91152_(new AirosInformationDashboardScreen()))
                .m_252987_(f_96543_ / 2 - 110, f_96544_ - 28, 220, 20).m_253136_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        var players = AirosAtlasSocialClient.players();
        // Largest offset that still fills all five rows: 12 players give 7, and 3 players give 0.
        int max = Math.max(0, players.size() - 5);
        // A positive delta moves up one row and anything else moves down one. Each event shifts by
        // one row whatever the delta's size.
        offset = Math.max(0, Math.min(max, offset + (delta > 0 ? -1 : 1)));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        int x = f_96543_ / 2 - 154;
        int top = Math.max(28, f_96544_ / 2 - 113);
        g.m_280509_(x - 8, top - 19, x + 316, top + 207, 0xE8152030);
        g.m_280137_(f_96547_, "ONLINE PLAYERS", f_96543_ / 2, top - 11, 0xFFB4DFFF);
        var list = AirosAtlasSocialClient.players();
        // Rows left to draw from `offset`. With 7 players and offset 2 this is 5, and if the list
        // shrinks below `offset` it is 0, so `get` stays in range.
        int count = Math.min(5, Math.max(0, list.size() - offset));
        for (int i = 0; i < count; i++) {
            var entry = list.get(offset + i);
            // Rows are 36 px apart. The hover test covers 33 px of each row, and the hovered box
            // grows by 3 px sideways and 2 px vertically.
            int y = top + i * 36;
            boolean hover = mouseX >= x && mouseX <= x + 308 && mouseY >= y && mouseY < y + 33;
            g.m_280509_(x - (hover ? 3 : 0), y - (hover ? 2 : 0), x + 308 + (hover ? 3 : 0), y + 32 + (hover ? 2 : 0),
                    hover ? 0xFF425A75 : 0xFF29394C);
            // Falls back to the default skin for this UUID when there is no connection or no entry
            // for the player.
            var info = f_96541_.m_91403_() == null ? null : f_96541_.m_91403_().m_104949_(entry.uuid());
            ResourceLocation skin = info == null ? DefaultPlayerSkin.m_118627_(entry.uuid()) : info.m_105337_();
            // Draws the 8x8 face region of the 64x64 skin, then draws the overlay layer at u=40
            // over the same spot.
            g.m_280163_(skin, x + 6, y + 7, 8.0F, 8.0F, 8, 8, 64, 64);
            g.m_280163_(skin, x + 6, y + 7, 40.0F, 8.0F, 8, 8, 64, 64);
            g.m_280056_(f_96547_, entry.name(), x + 28, y + 5, 0xFFFFFFFF, false);
            String team = entry.team().isEmpty() ? "No Team" : entry.team();
            if (hover) g.m_280056_(f_96547_, "Team: " + team, x + 28, y + 18, 0xFFE8D39D, false);
            // Divides by 1,200 ticks per minute (20 per second), so 90,000 ticks gives 75 minutes
            // and shows as "1h 15m".
            long minutes = entry.playTicks() / 1_200L;
            String time = "Playtime: " + (minutes / 60L) + "h " + (minutes % 60L) + "m";
            if (hover) g.m_280056_(f_96547_, time, x + 155, y + 10, 0xFFD0DEEC, false);
        }
        // The footer count is the full list size, not just the five visible rows.
        g.m_280137_(f_96547_, "Scroll to browse | " + list.size() + " online", f_96543_ / 2, top + 186, 0xFFADC2D4);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean m_7043_() { return false; }
}
