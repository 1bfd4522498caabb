/*
 * Builds one page of travel controls for a chosen Section: a name box, a secondary box, a grid of
 * command buttons, and a back button to AirosTravelDashboardScreen. Each section method adds
 * buttons through action, which on press checks the boxes it needs with valid and hands the
 * finished command string to send. The page field picks between two button sets for HOMES, PLAYERS
 * and DESTINATIONS, while RECOVERY ignores it. Buttons made by next change page and lay the screen
 * out again, keeping the typed text.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosTravelSectionScreen extends Screen {
  public enum Section {HOMES, PLAYERS, DESTINATIONS, RECOVERY}
  /**
   * page is 0 or 1 and lives on the instance, so a re-layout stays on the chosen page, while a new
   * screen starts at 0.
   */
  private final Section section; private EditBox name; private EditBox extra; private int page;
  public AirosTravelSectionScreen(Section section){super(Component.m_237113_("Travel / "+section.name()));this.section=section;}
  /**
   * top is height/2-118 but at least 12, so a 240-high window gives 12 and a 480-high one gives
   * 122. Both boxes are created anew on every call, which is why next copies their text across.
   */
  @Override protected void m_7856_(){int cx=this.f_96543_/2,top=Math.max(12,this.f_96544_/2-118);name=new EditBox(this.f_96547_,cx-148,top+36,144,20,Component.m_237113_("Target name"));name.m_94199_(48);name.m_257771_(Component.m_237113_(section==Section.PLAYERS?"Player name":section==Section.HOMES?"Home name":"Warp name"));m_142416_(name);extra=new EditBox(this.f_96547_,cx+4,top+36,144,20,Component.m_237113_("Secondary value"));extra.m_94199_(48);extra.m_257771_(Component.m_237113_(section==Section.HOMES?"New name / player":"New warp name"));m_142416_(extra);switch(section){case HOMES->homes(cx,top);case PLAYERS->players(cx,top);case DESTINATIONS->destinations(cx,top);case RECOVERY->recovery(cx,top);}
    m_142416_(Button.m_253074_(Component.m_237113_("Back to Teleportation"),b->f_96541_.m_91152_(new AirosTravelDashboardScreen())).m_252987_(cx-107,top+204,214,20).m_253136_());}
  /**
   * On page 1 the invite and visit buttons need both boxes in a fixed order, so each is first
   * added through action with no inputs and then replaced by a button calling sendTwo, giving e.g.
   * 'home invite player1 base'.
   */
  private void homes(int cx,int top){if(page==0){action(cx-148,top+65,"List homes","homes");action(cx+4,top+65,"Home limit","home limit");action(cx-148,top+91,"Teleport home","home",true,false);action(cx+4,top+91,"Create home","sethome",true,false);action(cx-148,top+117,"Delete home","delhome",true,false);action(cx+4,top+117,"Rename home","home rename",true,true);action(cx-148,top+143,"Public homes","publichomes");action(cx+4,top+143,"Public ON","home public",true,false," true");action(cx-148,top+169,"Public OFF","home public",true,false," false");next(cx+4,top+169,"More home actions",1);}else{action(cx-148,top+65,"Invite to home","home invite",false,false);replaceLast(cx-148,top+65,"Invite to home",()->sendTwo("home invite"));action(cx+4,top+65,"Visit public home","visit",false,false);replaceLast(cx+4,top+65,"Visit public home",()->sendTwo("visit"));action(cx-148,top+91,"Default home","home");action(cx+4,top+91,"Set default home","sethome");next(cx-72,top+169,"Previous page",0);}}
  private void players(int cx,int top){if(page==0){action(cx-148,top+65,"Request teleport","tpa",true,false);action(cx+4,top+65,"Teleport here request","tpahere",true,false);action(cx-148,top+91,"Accept request","tpaccept");action(cx+4,top+91,"Deny request","tpdeny");action(cx-148,top+117,"Cancel outgoing","tpacancel");action(cx+4,top+117,"Pending requests","tpqueue");action(cx-148,top+143,"TPA status","tpstatus");action(cx+4,top+143,"Toggle TPA","tpatoggle");next(cx-72,top+169,"Trust & privacy",1);}else{action(cx-148,top+65,"Trust player","tpauto",true,false);action(cx+4,top+65,"Untrust player","tpuntrust",true,false);action(cx-148,top+91,"Block player","tpblock",true,false);action(cx+4,top+91,"Unblock player","tpunblock",true,false);action(cx-148,top+117,"Block list","tpignorelist");action(cx+4,top+117,"Incoming queue","tpqueue");next(cx-72,top+169,"Previous page",0);}}
  private void destinations(int cx,int top){if(page==0){action(cx-148,top+65,"List server warps","warps");action(cx+4,top+65,"Teleport to warp","warp",true,false);action(cx-148,top+91,"World spawn","spawn");action(cx+4,top+91,"Hub","hub");action(cx-148,top+117,"Server mob farm","servermobfarm");action(cx+4,top+117,"Team home","airo team home");action(cx-148,top+143,"Spawn info","spawninfo");action(cx+4,top+143,"Hub info","hubinfo");next(cx-72,top+169,"Admin warp tools",1);}else{action(cx-148,top+65,"Create warp (admin)","setwarp",true,false);action(cx+4,top+65,"Delete warp (admin)","delwarp",true,false);action(cx-148,top+91,"Rename warp (admin)","renamewarp",true,true);action(cx+4,top+91,"Set mob farm (admin)","servermobfarm set");action(cx-148,top+117,"Set spawn (admin)","setspawn");action(cx+4,top+117,"Set hub (admin)","sethub");next(cx-72,top+169,"Previous page",0);}}
  /**
   * RECOVERY has one page and no next button; its last row is a wide button whose press does
   * nothing and whose f_93623_ is set false, so it only carries its label.
   */
  private void recovery(int cx,int top){action(cx-148,top+65,"Previous location","back");action(cx+4,top+65,"Last death location","deathpoint");action(cx-148,top+91,"Death history","deathhistory");action(cx+4,top+91,"Death information","lastdeath");action(cx-148,top+117,"Unstuck","unstuck");action(cx+4,top+117,"My coordinates","coords");action(cx-148,top+143,"Restore death inventory","deathrecover restore");action(cx+4,top+143,"Recovery status","deathrecover status");m_142416_(Button.m_253074_(Component.m_237113_("Random teleport: config-controlled"),b->{}).m_252987_(cx-148,top+169,296,20).m_253136_()).f_93623_=false;}
  private void action(int x,int y,String label,String cmd){action(x,y,label,cmd,false,false,"");} private void action(int x,int y,String label,String cmd,boolean first,boolean second){action(x,y,label,cmd,first,second,"");}
  /**
   * The command is cmd, then the name box if first, then the extra box if second, then suffix;
   * 'home public' with name 'base' and suffix ' true' gives 'home public base true'. If a required
   * box fails valid, nothing is sent.
   */
  private void action(int x,int y,String label,String cmd,boolean first,boolean second,String suffix){m_142416_(Button.m_253074_(Component.m_237113_(label),b->{String nameValue=first?valid(name):"",extraValue=second?valid(extra):"";if((first&&nameValue==null)||(second&&extraValue==null))return;send(cmd+(first?" "+nameValue:"")+(second?" "+extraValue:"")+suffix);}).m_252987_(x,y,144,20).m_253136_());}
  /**
   * Takes the last entry of the widget list, which is the button the preceding action call just
   * added, and if it is a Button passes it to m_169411_ before adding a same-size button that runs
   * onPress.
   */
  private void replaceLast(int x,int y,String label,Runnable onPress){Renderable last=this.f_169369_.isEmpty()?null:this.f_169369_.get(this.f_169369_.size()-1);if(last instanceof Button button)m_169411_(button);m_142416_(Button.m_253074_(Component.m_237113_(label),b->onPress.run()).m_252987_(x,y,144,20).m_253136_());}
  /**
   * Both boxes are checked before sending, so either one being invalid stops it; each invalid box
   * posts its own chat notice.
   */
  private void sendTwo(String base){String nameValue=valid(name),extraValue=valid(extra);if(nameValue!=null&&extraValue!=null)send(base+" "+nameValue+" "+extraValue);}
  /**
   * Trims, then accepts only 1 to 48 letters, digits, underscores or hyphens: '  base_1 ' gives
   * 'base_1', while 'my home' gives null after a chat notice. Callers treat null as do-not-send.
   */
  private String valid(EditBox box){String value=box.m_94155_().trim();if(value.isEmpty()||!value.matches("[A-Za-z0-9_-]{1,48}")){if(f_96541_.f_91074_!=null)f_96541_.f_91074_.m_5661_(Component.m_237113_("Enter a valid name (letters, numbers, _ or -)."),false);return null;}return value;}
  /**
   * The text is read first because the layout method replaces both boxes, then written into the
   * new ones.
   */
  private void next(int x,int y,String label,int value){m_142416_(Button.m_253074_(Component.m_237113_(label),b->{String typedName=name.m_94155_(),typedExtra=extra.m_94155_();page=value;m_169413_();m_7856_();name.m_94144_(typedName);extra.m_94144_(typedExtra);}).m_252987_(x,y,144,20).m_253136_());}
  /**
   * The command is dropped when the local player or its connection is null.
   */
  private void send(String command){if(f_96541_.f_91074_!=null&&f_96541_.f_91074_.f_108617_!=null)f_96541_.f_91074_.f_108617_.m_246623_(command);}
  /**
   * The panel and headings are drawn before super so widgets sit on top; the DESTINATIONS and
   * page-1 HOMES notes come after super, over anything beneath them.
   */
  @Override public void m_88315_(GuiGraphics g,int mx,int my,float p){m_280273_(g);int cx=this.f_96543_/2,top=Math.max(12,this.f_96544_/2-118);g.m_280509_(cx-164,top-12,cx+164,top+233,0xD9121C2A);g.m_280653_(this.f_96547_,Component.m_237113_("TRAVEL / "+section.name()),cx,top,0xB4DFFF);g.m_280653_(this.f_96547_,Component.m_237113_("Use name fields for named destinations or player actions"),cx,top+17,0xB1C0CE);super.m_88315_(g,mx,my,p);if(section==Section.DESTINATIONS)g.m_280653_(this.f_96547_,Component.m_237113_("Admin actions are checked by the server."),cx,top+192,0xA8B6C8);if(section==Section.HOMES&&page==1)g.m_280653_(this.f_96547_,Component.m_237113_("For invitations: player name, then home name."),cx,top+144,0xA8B6C8);} 
  @Override public boolean m_7043_(){return false;}
}
