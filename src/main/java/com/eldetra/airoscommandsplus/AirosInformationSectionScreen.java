/*
 * Shows one information section as pages of nine lines. For COMMANDS, a search box filters the
 * built-in GUIDE list. Other sections read the latest AirosServerInfoPacket from
 * AirosServerInfoClient, split its multi-line fields into lines, and offer a Refresh button that
 * sends the "serverinfo refresh" command. m_88315_ rebuilds the line list every frame and clamps
 * the page, so new data or a changed filter shows up without reopening the screen.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AirosInformationSectionScreen extends Screen {
    public enum Section { STATUS, RULES, ANNOUNCEMENTS, COMMANDS, PLAYERS, DETAILS }
    private final Section section;
    private EditBox search;
    private int page; private long requestedAt;

    private static final String[] GUIDE = {
        "/home - Return to a saved home","/sethome - Set your home","/homes - List saved homes",
        "/tpa <player> - Request a teleport","/tpaccept - Accept teleport","/tpdeny - Reject teleport",
        "/warp <name> - Visit a server warp","/warps - List server warps","/spawn - Visit spawn",
        "/servermobfarm - Visit the server mob farm","/back - Return to previous location",
        "/playertitle get <player> - Check player title","/airo team - Team features",
        "/msg <player> <text> - Private message","/afk on - Mark yourself away",
        "/rtp - Random teleport (disabled by default)","/serverinfo refresh - Refresh server information"};

    public AirosInformationSectionScreen(Section section){ super(Component.m_237113_("Server Info / " + section.name())); this.section=section; }
    @Override protected void m_7856_(){
        int cx=this.f_96543_/2, top=Math.max(10,this.f_96544_/2-111);
        // Any edit to the filter sends the view back to the first page.
        if(section==Section.COMMANDS){ search=new EditBox(this.f_96547_,cx-143,top+30,286,20,Component.m_237113_("Search")); search.m_257771_(Component.m_237113_("Filter commands")); search.m_94151_(t->page=0); this.m_142416_(search); }
        if(section!=Section.COMMANDS) this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> request()).m_252987_(cx-143,top+29,90,20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Previous"), b -> page=Math.max(0,page-1)).m_252987_(cx-143,top+166,90,20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> page++).m_252987_(cx+53,top+166,90,20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back to Server Info"), b -> this.f_96541_.m_91152_(new AirosInformationDashboardScreen())).m_252987_(cx-110,top+195,220,20).m_253136_());
        // A refresh is requested each time m_7856_ runs, not only when the screen opens for the
        // first time.
        request();
    }
    /**
     * The command is sent, and requestedAt set, only when both f_91074_ and its f_108617_ are
     * present.
     */
    private void request(){ if(this.f_96541_.f_91074_!=null && this.f_96541_.f_91074_.f_108617_!=null){ this.f_96541_.f_91074_.f_108617_.m_246623_("serverinfo refresh"); requestedAt=System.currentTimeMillis(); } }
    @Override public void m_88315_(GuiGraphics g,int mx,int my,float pt){ this.m_280273_(g); int cx=this.f_96543_/2, top=Math.max(10,this.f_96544_/2-111); g.m_280509_(cx-159,top-12,cx+159,top+234,0xDD121C2A); g.m_280653_(this.f_96547_,Component.m_237113_("SERVER / "+section.name()),cx,top,0xB4DFFF);
        AirosServerInfoPacket info=AirosServerInfoClient.get(); List<String> lines=new ArrayList<>();
        // Matching is a case-insensitive substring test under Locale.ROOT, and an empty filter
        // matches every entry.
        if(section==Section.COMMANDS){ String filter=search==null?"":search.m_94155_().toLowerCase(Locale.ROOT); for(String entry:GUIDE) if(entry.toLowerCase(Locale.ROOT).contains(filter)) lines.add(entry); }
        else if(info==null) lines.add("Loading server information...");
        else switch(section){
            case STATUS -> { lines.add(info.status()); lines.add("Updates on Refresh; TPS is server-side."); }
            // Each newline starts a separate entry, and blank entries are dropped before paging.
            case RULES -> lines.addAll(Arrays.asList(info.rules().split("\n")));
            case ANNOUNCEMENTS -> lines.addAll(Arrays.asList(info.news().split("\n")));
            case PLAYERS -> lines.addAll(Arrays.asList(info.players().split("\n")));
            case DETAILS -> { lines.add(info.description()); lines.add("Discord: "+info.discord()); lines.add("Website: "+info.website()); lines.add("Minecraft 1.20.1 / Forge"); }
            default -> { }
        }
        // pages is the ceiling of entries over nine, at least one. For example, 10 entries give
        // (10+8)/9 = 2 and 0 entries give 1. Clamping page here pulls an overshoot from Next back
        // to the last page. Null or blank lines are skipped, so a list made only of blank lines
        // shows nothing.
        if(lines.isEmpty()) lines.add("No entries yet."); List<String> wrapped=new ArrayList<>(); for(String line:lines) if(line!=null&&!line.isBlank()) wrapped.add(this.f_96547_.m_92834_(line,286)); int pages=Math.max(1,(wrapped.size()+8)/9); page=Math.min(page,pages-1); int y=top+61; for(int i=page*9;i<Math.min(wrapped.size(),page*9+9);i++){ g.m_280614_(this.f_96547_,Component.m_237113_(wrapped.get(i)),cx-143,y,0xE3EBF4,false); y+=11; }
        // The indicator is 1-based and uses the clamped page.
        g.m_280653_(this.f_96547_,Component.m_237113_("Page "+(page+1)+" / "+pages),cx,top+179,0xA5B9CC); super.m_88315_(g,mx,my,pt); }
    @Override public boolean m_7043_(){ return false; }
}
