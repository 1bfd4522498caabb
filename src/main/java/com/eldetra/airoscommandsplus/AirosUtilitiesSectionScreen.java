/*
 * Shows one Player Utilities page chosen by Section: PROFILE and STATISTICS show local player
 * facts with command buttons, SETTINGS toggles preferences stored through
 * AirosUtilitiesPreferences, COMMUNICATION sends private messages, and PRIVACY runs TPA commands
 * on a typed username. Buttons hand finished command strings to send; the target and message boxes
 * exist only for sections that call input.
 */
package com.eldetra.airoscommandsplus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class AirosUtilitiesSectionScreen extends Screen {
  public enum Section {PROFILE, SETTINGS, COMMUNICATION, STATISTICS, PRIVACY}
  /**
   * target and message stay null for sections that never call input, so action and messageToPlayer
   * check for null.
   */
  private final Section section; private EditBox target; private EditBox message;
  public AirosUtilitiesSectionScreen(Section section){super(Component.m_237113_("Utilities / "+section.name()));this.section=section;}
  /**
   * The arrow-form switch cases do not fall through, so each section adds only its own widgets.
   */
  @Override protected void m_7856_(){int cx=this.f_96543_/2,top=Math.max(14,this.f_96544_/2-116);switch(section){case PROFILE->{action(cx-150,top+146,"View playtime","playtime");action(cx+4,top+146,"Player list","online");}case SETTINGS->{setting(cx-150,top+50,"GUI sounds","gui_sounds",true);setting(cx-150,top+80,"Confirm risky actions","confirm_actions",true);}case COMMUNICATION->{input(cx,top,"Player username","Message text");m_142416_(Button.m_253074_(Component.m_237113_("Send private message"),b->messageToPlayer()).m_252987_(cx-150,top+108,304,20).m_253136_());action(cx-150,top+140,"List online players","online");m_142416_(Button.m_253074_(Component.m_237113_("Use vanilla /tell or /msg to reply"),b->{}).m_252987_(cx+4,top+140,150,20).m_253136_()).f_93623_=false;}case STATISTICS->{action(cx-150,top+146,"Server playtime","playtime");action(cx+4,top+146,"Network latency","ping");}case PRIVACY->{input(cx,top,"Player username",null);action(cx-150,top+105,"Block TPA","tpblock",true);action(cx+4,top+105,"Unblock TPA","tpunblock",true);action(cx-150,top+134,"Trust TPA","tpauto",true);action(cx+4,top+134,"Untrust TPA","tpuntrust",true);action(cx-150,top+163,"TPA privacy toggle","tpatoggle");action(cx+4,top+163,"Blocked list","tpignorelist");}}
    m_142416_(Button.m_253074_(Component.m_237113_("Back to Player Utilities"),b->f_96541_.m_91152_(new AirosUtilitiesDashboardScreen())).m_252987_(cx-110,top+208,220,20).m_253136_());}
  /**
   * Usernames are capped at 16 characters and messages at 200; a null messageHint leaves message
   * unset, as PRIVACY does.
   */
  private void input(int cx,int top,String playerHint,String messageHint){target=new EditBox(this.f_96547_,cx-150,top+49,304,20,Component.m_237113_("Player"));target.m_94199_(16);target.m_257771_(Component.m_237113_(playerHint));m_142416_(target);if(messageHint!=null){message=new EditBox(this.f_96547_,cx-150,top+78,304,20,Component.m_237113_("Message"));message.m_94199_(200);message.m_257771_(Component.m_237113_(messageHint));m_142416_(message);}}
  /**
   * The ON/OFF text is fixed when the button is built, so after flipping the stored value
   * m_232761_ is called to build the buttons again. The flip rereads the value with the same
   * default: a missing gui_sounds reads true and is saved as false.
   */
  private void setting(int x,int y,String label,String key,boolean defaultValue){m_142416_(Button.m_253074_(Component.m_237113_(label+": "+(AirosUtilitiesPreferences.get(key,defaultValue)?"ON":"OFF")),b->{AirosUtilitiesPreferences.set(key,!AirosUtilitiesPreferences.get(key,defaultValue));m_232761_();}).m_252987_(x,y,304,20).m_253136_());}
  private void action(int x,int y,String label,String cmd){action(x,y,label,cmd,false);}
  /**
   * Player actions need 3 to 16 letters, digits or underscores with no trimming, so ' player1'
   * fails, while 'player1' sends e.g. 'tpblock player1'.
   */
  private void action(int x,int y,String label,String cmd,boolean needsPlayer){m_142416_(Button.m_253074_(Component.m_237113_(label),b->{if(!needsPlayer){send(cmd);return;}if(target==null||!target.m_94155_().matches("[A-Za-z0-9_]{3,16}")){if(f_96541_.f_91074_!=null)f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a valid player username."),false);return;}send(cmd+" "+target.m_94155_());}).m_252987_(x,y,150,20).m_253136_());}
  /**
   * Sends 'tell <name> <trimmed text>' and clears only the message box, so the same recipient can
   * be messaged again; a bad username or blank text sends nothing.
   */
  private void messageToPlayer(){if(target==null||message==null||!target.m_94155_().matches("[A-Za-z0-9_]{3,16}")||message.m_94155_().trim().isEmpty()){if(f_96541_.f_91074_!=null)f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a username and a message."),false);return;}send("tell "+target.m_94155_()+" "+message.m_94155_().trim());message.m_94144_("");}
  private void send(String command){if(f_96541_.f_91074_!=null&&f_96541_.f_91074_.f_108617_!=null)f_96541_.f_91074_.f_108617_.m_246623_(command);}
  /**
   * Text is skipped when there is no local player; health shows one decimal with Locale.ROOT, e.g.
   * '17.5 / 20.0', and hunger is shown against a fixed 20.
   */
  @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){m_280273_(g);int cx=this.f_96543_/2,top=Math.max(14,this.f_96544_/2-116);g.m_280509_(cx-166,top-12,cx+166,top+243,0xD9121C2A);g.m_280653_(this.f_96547_,Component.m_237113_("PLAYER UTILITIES / "+section.name()),cx,top,0xB4DFFF);if(f_96541_.f_91074_!=null){LocalPlayer player=f_96541_.f_91074_;if(section==Section.PROFILE){line(g,cx,top+40,"Username: "+player.m_36316_().getName());line(g,cx,top+58,"Health: "+String.format(Locale.ROOT,"%.1f / %.1f",player.m_21223_(),player.m_21233_()));line(g,cx,top+76,"Hunger: "+player.m_36324_().m_38702_()+" / 20");line(g,cx,top+94,"Experience level: "+player.f_36078_);line(g,cx,top+112,"Dimension: "+player.m_9236_().m_46472_().m_135782_());}else if(section==Section.STATISTICS){line(g,cx,top+45,"Player: "+player.m_36316_().getName());line(g,cx,top+68,"Level: "+player.f_36078_);line(g,cx,top+91,"Exact playtime and statistics are server-managed.");line(g,cx,top+114,"Use Playtime to request the server's record.");}else if(section==Section.SETTINGS){line(g,cx,top+132,"Preferences saved on this Minecraft client.");line(g,cx,top+154,"Server notification controls require future integration.");}else if(section==Section.PRIVACY)line(g,cx,top+190,"TPA settings are stored and checked by the server.");else if(section==Section.COMMUNICATION)line(g,cx,top+180,"Private messages use vanilla /tell.");}
    // super comes last so buttons and boxes are drawn over the panel and text.
    super.m_88315_(g,mx,my,p);}
  private void line(GuiGraphics g,int cx,int y,String text){g.m_280653_(this.f_96547_,Component.m_237113_(text),cx,y,0xC0CFDE);}
  @Override public boolean m_7043_(){return false;}
}
