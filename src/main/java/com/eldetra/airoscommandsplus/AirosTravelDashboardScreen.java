/*
 * Top-level travel menu. It opens AirosTravelSectionScreen for one of four sections, or returns to
 * AirosMainMenuScreen. The buttons keep no state; each one only replaces this screen with a new
 * one.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosTravelDashboardScreen extends Screen {
    public AirosTravelDashboardScreen() { super(Component.m_237113_("Teleportation")); }
    @Override protected void m_7856_() {
        // y is half of f_96544_ minus 105, floored at 18.
        int cx=f_96543_/2, y=Math.max(18,f_96544_/2-105);
        // A 2×2 grid: 152-wide tiles at cx-156 and cx+4 leave an 8-pixel centred gap, and the rows
        // sit 27 pixels apart.
        tile(cx-156,y+42,"My Homes",AirosTravelSectionScreen.Section.HOMES);
        tile(cx+4,y+42,"Player Teleports",AirosTravelSectionScreen.Section.PLAYERS);
        tile(cx-156,y+69,"Server Destinations",AirosTravelSectionScreen.Section.DESTINATIONS);
        tile(cx+4,y+69,"Travel & Recovery",AirosTravelSectionScreen.Section.RECOVERY);
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Commands+"), b->f_96541_.m_91152_(new AirosMainMenuScreen()))
        .m_252987_(cx-110,y+140,220,20).m_253136_());
    }
    /**
     * Each tile builds a fresh section screen on click, so no section state carries over between
     * visits.
     */
    private void tile(int x,int y,String label,AirosTravelSectionScreen.Section section) {
        m_142416_(Button.m_253074_(Component.m_237113_(label), b->f_96541_.m_91152_(new AirosTravelSectionScreen(section)))
        .m_252987_(x,y,152,20).m_253136_());
    }
    /**
     * The panel spans cx±166 and y-12 to y+169, enclosing the back button at y+140. The text is
     * drawn before super, so the buttons render on top.
     */
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){m_280273_(g);int cx=f_96543_/2,y=Math.max(18,f_96544_/2-105);
        g.m_280509_(cx-166,y-12,cx+166,y+169,0xD9121C2A);g.m_280653_(f_96547_,Component.m_237113_("TELEPORTATION / TRAVEL CENTER"),cx,y,0xB4DFFF);
        g.m_280653_(f_96547_,Component.m_237113_("Homes  |  Requests  |  Warps  |  Recovery"),cx,y+18,0xC0CFDE);
        g.m_280653_(f_96547_,Component.m_237113_("Travel cooldowns and permissions are server-controlled"),cx,y+111,0xA8B6C8);super.m_88315_(g,mx,my,pt);}
    @Override public boolean m_7043_(){return false;}
}
