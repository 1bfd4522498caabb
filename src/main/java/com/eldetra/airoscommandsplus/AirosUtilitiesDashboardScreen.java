/*
 * Shows the Player Utilities hub: five buttons open AirosUtilitiesSectionScreen for a Section, one
 * opens AirosPlayerCommandsScreen and one returns to AirosMainMenuScreen. Layout and drawing
 * derive cx and top the same way, so the panel stays aligned with the buttons.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosUtilitiesDashboardScreen extends Screen {
  public AirosUtilitiesDashboardScreen(){super(Component.m_237113_("Player Utilities"));}
  /**
   * top is height/2-106 but never under 18; rows step by 27 pixels from top+43, and the back
   * button at top+146 stays inside the panel that ends at top+181.
   */
  @Override protected void m_7856_(){int cx=this.f_96543_/2,top=Math.max(18,this.f_96544_/2-106);tile(cx-156,top+43,"Player Profile",AirosUtilitiesSectionScreen.Section.PROFILE);tile(cx+4,top+43,"Personal Settings",AirosUtilitiesSectionScreen.Section.SETTINGS);tile(cx-156,top+70,"Communication",AirosUtilitiesSectionScreen.Section.COMMUNICATION);m_142416_(Button.m_253074_(Component.m_237113_("Utility Commands"),b->f_96541_.m_91152_(new AirosPlayerCommandsScreen())).m_252987_(cx+4,top+70,152,20).m_253136_());tile(cx-156,top+97,"Statistics",AirosUtilitiesSectionScreen.Section.STATISTICS);tile(cx+4,top+97,"Privacy & Safety",AirosUtilitiesSectionScreen.Section.PRIVACY);m_142416_(Button.m_253074_(Component.m_237113_("Back to Commands+"),b->f_96541_.m_91152_(new AirosMainMenuScreen())).m_252987_(cx-110,top+146,220,20).m_253136_());}
  /**
   * Each press builds a fresh section screen, so nothing carries over from an earlier visit.
   */
  private void tile(int x,int y,String label,AirosUtilitiesSectionScreen.Section section){m_142416_(Button.m_253074_(Component.m_237113_(label),b->f_96541_.m_91152_(new AirosUtilitiesSectionScreen(section))).m_252987_(x,y,152,20).m_253136_());}
  @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){m_280273_(g);int cx=this.f_96543_/2,top=Math.max(18,this.f_96544_/2-106);g.m_280509_(cx-166,top-12,cx+166,top+181,0xD9121C2A);g.m_280653_(this.f_96547_,Component.m_237113_("PLAYER UTILITIES"),cx,top,0xB4DFFF);g.m_280653_(this.f_96547_,Component.m_237113_("Profile | Preferences | Communication | Commands"),cx,top+18,0xC0CFDE);g.m_280653_(this.f_96547_,Component.m_237113_("All server commands retain their normal permissions"),cx,top+130,0xA8B6C8);super.m_88315_(g,mx,my,p);} 
  @Override public boolean m_7043_(){return false;}
}
