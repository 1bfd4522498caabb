/*
 * Builds the server-information hub as a screen of fixed-size buttons. Five buttons open
 * AirosInformationSectionScreen on one section each, one opens AirosOnlinePlayersScreen, and one
 * returns to AirosMainMenuScreen. m_88315_ draws a dark panel and headings behind the buttons.
 * Both methods compute cx and top with the same formula, so the buttons and the panel only line up
 * while the two formulas match.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosInformationDashboardScreen extends Screen {
    public AirosInformationDashboardScreen() { super(Component.m_237113_("Server Information")); }
    @Override protected void m_7856_() {
        // top is clamped to 18 on short windows. For example, height 200 gives 100 − 106 = −6, so
        // top becomes 18.
        int cx = this.f_96543_ / 2, top = Math.max(18, this.f_96544_ / 2 - 106);
        tile(cx - 156, top + 43, "Server Status", AirosInformationSectionScreen.Section.STATUS);
        tile(cx + 4, top + 43, "Server Rules", AirosInformationSectionScreen.Section.RULES);
        tile(cx - 156, top + 70, "Announcements", AirosInformationSectionScreen.Section.ANNOUNCEMENTS);
        tile(cx + 4, top + 70, "Command Guide", AirosInformationSectionScreen.Section.COMMANDS);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Online Players"), b -> this.f_96541_.m_91152_(new AirosOnlinePlayersScreen())).m_252987_(cx - 156, top + 97, 152, 20).m_253136_());
        tile(cx + 4, top + 97, "Server Details", AirosInformationSectionScreen.Section.DETAILS);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Commands+"), b -> this.f_96541_.m_91152_(new AirosMainMenuScreen())).m_252987_(cx - 110, top + 146, 220, 20).m_253136_());
    }
    /**
     * Every tile is 152 by 20 and opens a new section screen for its section.
     */
    private void tile(int x,int y,String label,AirosInformationSectionScreen.Section section){ this.m_142416_(Button.m_253074_(Component.m_237113_(label), b -> this.f_96541_.m_91152_(new AirosInformationSectionScreen(section))).m_252987_(x,y,152,20).m_253136_()); }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){ this.m_280273_(g); int cx=this.f_96543_/2, top=Math.max(18,this.f_96544_/2-106);
        g.m_280509_(cx-166,top-12,cx+166,top+181,0xD9121C2A); g.m_280653_(this.f_96547_,Component.m_237113_("SERVER INFORMATION"),cx,top,0xB4DFFF); g.m_280653_(this.f_96547_,Component.m_237113_("Status | Rules | Announcements | Guide"),cx,top+18,0xC0CFDE); super.m_88315_(g,mx,my,pt); }
    @Override public boolean m_7043_(){ return false; }
}
