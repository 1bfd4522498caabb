/*
 * Shows a full-screen Yes/No prompt about Distant Horizons. Either button closes the screen and
 * passes the answer to AirosDistantHorizonsClient.choose.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosDhChoiceScreen extends Screen {
    public AirosDhChoiceScreen() {
        super(Component.m_237113_("Distant Horizons"));
    }

    @Override
    protected void m_7856_() {
        // Two 84-by-22 buttons sit 5 pixels to each side of the horizontal centre; on a screen 320
        // wide, Yes starts at x 71 and No at x 165. Both sit 47 pixels below the vertical centre.
        int buttonWidth = 84;
        int y = f_96544_ / 2 + 47;

        m_142416_(Button.m_253074_(Component.m_237113_("Yes"), b -> select(true))
                .m_252987_(f_96543_ / 2 - buttonWidth - 5, y, buttonWidth, 22).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("No"), b -> select(false))
                .m_252987_(f_96543_ / 2 + 5, y, buttonWidth, 22).m_253136_());
    }

    private void select(boolean enabled) {
        // The screen is cleared before choose runs, so the prompt is already gone when the choice
        // is handled.
        f_96541_.m_91152_(null);
        AirosDistantHorizonsClient.choose(enabled);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // An opaque black fill covers the whole screen first. The four centred text lines follow
        // at 13-pixel steps from 33 above the centre to 6 below it, and the super call then draws
        // the buttons on top.
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xFF000000);
        g.m_280137_(f_96547_, "Distant Horizons", f_96543_ / 2, f_96544_ / 2 - 61, 0xFFEAD19E);
        g.m_280137_(f_96547_, "Distant Horizons is on the server, with the heavy load", f_96543_ / 2, f_96544_ / 2 - 33, 0xFFFFFFFF);
        g.m_280137_(f_96547_, "on the server side. Would you like to use this?", f_96543_ / 2, f_96544_ / 2 - 20, 0xFFFFFFFF);
        g.m_280137_(f_96547_, "We heavily recommend it. It is optimized to", f_96543_ / 2, f_96544_ / 2 - 7, 0xFFBBD5C2);
        g.m_280137_(f_96547_, "cause as little lag as possible.", f_96543_ / 2, f_96544_ / 2 + 6, 0xFFBBD5C2);
        super.m_88315_(g, mx, my, partial);
    }

    @Override public boolean m_6913_() { return false; }
    @Override public void m_7379_() {}
    @Override public boolean m_7043_() { return false; }
}
