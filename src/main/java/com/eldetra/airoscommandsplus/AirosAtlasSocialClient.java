/*
 * Keeps the most recent social snapshot from the server (players, claims, team roster, saved home
 * and an admin flag) and draws it onto the world map. The server's reply reaches set, which swaps
 * the whole snapshot; every accessor, render and the hit tests then read that one shared field.
 * request throttles outgoing area queries, and forceRequest and clearAdminView reset that throttle
 * so the next query always goes out. render, hit and hitHome all project world coordinates to
 * screen the same way and use the same 6px edge margin, so a change to one must be mirrored in the
 * others.
 */
package com.eldetra.airoscommandsplus;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class AirosAtlasSocialClient {
    /**
     * Starts empty and non-admin; set replaces it as a whole rather than editing its lists.
     */
    private static volatile AirosAtlasSocialPacket snapshot = new AirosAtlasSocialPacket(List.of(), List.of(), List.of(), null,false);
    private static long lastRequest;
    /**
     * lastRequest starts at 0, so the first request is never throttled whatever these hold.
     */
    private static int lastCx=Integer.MIN_VALUE;
    private static int lastCz;
    private static int lastRadius;
    private AirosAtlasSocialClient(){}

    /**
     * Admin packets are dropped unless the open screen is a world map that asked for admin data.
     * Any other packet replaces the snapshot, and an open invite screen is told to refresh.
     */
    public static void set(AirosAtlasSocialPacket packet){
        Screen current = Minecraft.m_91087_().f_91080_;
        // admin snapshots are only accepted while the world map asked for them
        if (packet.adminMode() && !(current instanceof AirosAtlasWorldScreen map && map.adminRequested())) return;
        snapshot=packet;
        if(current instanceof AirosTeamInviteScreen invite) invite.onSocialUpdate();
    }

    public static boolean adminMode(){ return snapshot.adminMode(); }

    /**
     * Besides emptying the snapshot, zeroing lastRequest makes the throttle test in request fail,
     * so the next call always sends.
     */
    public static void clearAdminView(){ snapshot = new AirosAtlasSocialPacket(List.of(), List.of(), List.of(), null, false); lastRequest=0; lastCx=Integer.MIN_VALUE; }

    public static void forceRequest(int cx,int cz,int radius){ lastRequest=0; lastCx=Integer.MIN_VALUE; request(cx,cz,radius); }

    public static List<AirosAtlasSocialPacket.RosterEntry> roster(){ return snapshot.roster(); }

    public static List<AirosAtlasSocialPacket.ClaimEntry> claims(){ return snapshot.claims(); }

    public static AirosAtlasSocialPacket.HomeEntry home(){ return snapshot.home(); }

    public static List<AirosAtlasSocialPacket.PlayerEntry> players(){ return snapshot.players(); }

    /**
     * Linear search of the snapshot for the local player's UUID; null when there is no local
     * player or the server did not list it.
     */
    public static AirosAtlasSocialPacket.PlayerEntry self(){
        Minecraft mc=Minecraft.m_91087_();
        if(mc.f_91074_==null) return null;
        UUID selfId=mc.f_91074_.m_20148_();
        for(AirosAtlasSocialPacket.PlayerEntry p:snapshot.players())
            if(p.uuid().equals(selfId)) return p;
        return null;
    }

    /**
     * Screen position is the rect centre plus world offset divided by scale; with l=0, r=200,
     * scale 2 and p.x=cx+50, x is 125. As in render, markers within 6px of the edge are ignored, and
     * the hit box is 5px either side.
     */
    public static AirosAtlasSocialPacket.PlayerEntry hit(double cx,double cz,double scale,int l,int t,int r,int b,double mx,double my){
        Minecraft mc=Minecraft.m_91087_();
        if(mc.f_91073_==null) return null;
        String dim=mc.f_91073_.m_46472_().m_135782_().toString();
        for(AirosAtlasSocialPacket.PlayerEntry p:snapshot.players()){
            // Players sent without map visibility decode with position 0 and dimension "", so this
            // check skips them.
            if(!p.mapVisible() || !dim.equals(p.dimension())) continue;
            double x=(l+r)/2.0+(p.x()-cx)/scale,y=(t+b)/2.0+(p.z()-cz)/scale;
            if(x<l+6||x>=r-6||y<t+6||y>=b-6) continue;
            // When markers overlap, the first match in snapshot order wins.
            if(Math.abs(mx-x)<=5&&Math.abs(my-y)<=5) return p;
        }
        return null;
    }

    /**
     * Same projection and edge margin as render, but the hit box is 6px either side, one more than
     * render's 5px hover test; scale <= 0 returns null before any division.
     */
    public static AirosAtlasSocialPacket.HomeEntry hitHome(double cx, double cz, double scale, int left, int top, int right, int bottom, double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        AirosAtlasSocialPacket.HomeEntry saved = snapshot.home();
        if (saved == null || mc.f_91073_ == null || scale <= 0 || !saved.dimension().equals(mc.f_91073_.m_46472_().m_135782_().toString())) return null;
        double x = (left + right) / 2.0 + (saved.x() - cx) / scale;
        double y = (top + bottom) / 2.0 + (saved.z() - cz) / scale;
        if (x < left + 6 || x >= right - 6 || y < top + 6 || y >= bottom - 6) return null;
        return Math.abs(mouseX - x) <= 6 && Math.abs(mouseY - y) <= 6 ? saved : null;
    }

    /**
     * Default radius is 48.
     */
    public static void request(int cx,int cz){ request(cx,cz,48); }
    public static void request(int cx,int cz,int radius){
        Minecraft mc=Minecraft.m_91087_();
        if(mc.f_91074_==null||mc.f_91074_.f_108617_==null) return;
        // Radius is clamped to 1..160, so 500 becomes 160 and 0 becomes 1.
        long now=System.currentTimeMillis(); radius=Math.max(1,Math.min(160,radius));
        // skip if a similar area was requested recently
        if(now-lastRequest<2500&&Math.abs(cx-lastCx)<12&&Math.abs(cz-lastCz)<12&&radius<=lastRadius) return;
        // State is recorded only when a query is sent. Example: after (100,100,48), a call 1s
        // later with (110,95,40) is skipped (offsets 10 and 5, radius not larger); (112,95,40) or
        // radius 60 is sent.
        lastRequest=now; lastCx=cx; lastCz=cz; lastRadius=radius;
        AirosNetwork.CHANNEL.sendToServer(new AirosAtlasSocialRequest(cx,cz,radius));
    }

    /**
     * "#" plus hex gives an opaque colour, e.g. "#FF8800" becomes 0xFFFF8800; a parse failure
     * falls through to the name table, and unknown names give white.
     */
    private static int color(String name){
        if(name.startsWith("#")){ try{return 0xFF000000|Integer.parseInt(name.substring(1),16);}catch(Exception ig){} }
        return switch(name.toLowerCase(Locale.ROOT)){ case "red","dark_red"->0xFFE35151; case "green","dark_green"->0xFF4ECD78; case "blue","dark_blue"->0xFF599CF6; case "yellow","gold"->0xFFECD478; case "aqua","dark_aqua"->0xFF50D6DB; case "light_purple","dark_purple"->0xFFC88AED; case "gray","dark_gray"->0xFF9099A5; case "black"->0xFF4A4A4A; default->0xFFFFFFFF; };
    }

    /**
     * An 8x8 icon on a dark 10x10 backing; later rectangles paint over earlier ones, so their
     * order shapes the picture.
     */
    private static void renderHomeIcon(GuiGraphics g, int x, int y) {
        g.m_280509_(x - 1, y - 1, x + 9, y + 9, 0xCC17191B);
        g.m_280509_(x, y, x + 8, y + 8, 0xFFB39B68);
        g.m_280509_(x + 1, y + 3, x + 7, y + 7, 0xFFC2B08A);
        g.m_280509_(x, y + 3, x + 8, y + 4, 0xFF3F2E1E);
        g.m_280509_(x + 1, y + 2, x + 7, y + 3, 0xFF7E5F40);
        g.m_280509_(x + 2, y + 1, x + 6, y + 2, 0xFF7E5F40);
        g.m_280509_(x + 3, y, x + 5, y + 1, 0xFF7E5F40);
        g.m_280509_(x + 3, y + 4, x + 5, y + 7, 0xFF6B5038);
    }

    /**
     * Claims are drawn first, then player heads, then the home icon, so later layers sit on top.
     */
    public static void render(GuiGraphics g,double cx,double cz,double scale,int left,int top,int right,int bottom,int mx,int my){
        Minecraft mc=Minecraft.m_91087_();
        if(mc.f_91074_==null||mc.f_91073_==null) return;
        String dim=mc.f_91073_.m_46472_().m_135782_().toString(); int midX=(left+right)/2,midY=(top+bottom)/2;
        for(AirosAtlasSocialPacket.ClaimEntry c:snapshot.claims()){
            // Chunk index times 16 is the chunk's block origin; with chunkX=2, cx=0, scale 2 and
            // midX=100, x is 116 and w is ceil(8)=8.
            int x=(int)Math.round(midX+(c.chunkX()*16.0-cx)/scale),y=(int)Math.round(midY+(c.chunkZ()*16.0-cz)/scale);
            int w=Math.max(1,(int)Math.ceil(16.0/scale));
            // Squares wholly outside the rect are skipped, and partly visible ones are clamped to
            // it on the next lines.
            if(x>=right||y>=bottom||x+w<=left||y+w<=top) continue;
            int tint=color(c.color());
            // The claim colour keeps its RGB but gets alpha 0x55.
            g.m_280509_(Math.max(left,x),Math.max(top,y),Math.min(right,x+w),Math.min(bottom,y+w),0x55000000|(tint&0x00FFFFFF));
        }
        for(AirosAtlasSocialPacket.PlayerEntry p:snapshot.players()){
            if(!p.mapVisible()||!p.dimension().equals(dim)) continue;
            int x=(int)Math.round(midX+(p.x()-cx)/scale),y=(int)Math.round(midY+(p.z()-cz)/scale);
            if(x<left+6||x>=right-6||y<top+6||y>=bottom-6) continue;
            int c=color(p.color()); g.m_280509_(x-5,y-5,x+5,y+5,0xC8000000|(c&0x00FFFFFF));
            // The UUID's default skin is used unless the connection has player info for that UUID.
            ResourceLocation skin=DefaultPlayerSkin.m_118627_(p.uuid());
            if(mc.m_91403_()!=null){ PlayerInfo info=mc.m_91403_().m_104949_(p.uuid()); if(info!=null) skin=info.m_105337_(); }
            // face layer, then hat layer
            g.m_280163_(skin,x-4,y-4,8.0F,8.0F,8,8,64,64); g.m_280163_(skin,x-4,y-4,40.0F,8.0F,8,8,64,64);
            if(mx>=x-5&&mx<=x+5&&my>=y-5&&my<=y+5){
                // The 114x28 tooltip sits 12px right of and 10px below the cursor, is pulled in
                // from the right and bottom edges, and then the left and top clamps take
                // precedence.
                int tx=Math.min(right-115,mx+12),ty=Math.min(bottom-30,my+10); tx=Math.max(left,tx); ty=Math.max(top,ty);
                g.m_280509_(tx,ty,tx+114,ty+28,0xF117202D); g.m_280056_(mc.f_91062_,p.name(),tx+4,ty+3,0xFFFFFFFF,false);
                g.m_280056_(mc.f_91062_,"Team: "+(p.team().isEmpty()?"None":p.team()),tx+4,ty+15,0xFFE4C88D,false);
            }
        }
        AirosAtlasSocialPacket.HomeEntry savedHome = snapshot.home();
        if (savedHome != null && dim.equals(savedHome.dimension()) && scale > 0) {
            int hx = (int) Math.round(midX + (savedHome.x() - cx) / scale);
            int hy = (int) Math.round(midY + (savedHome.z() - cz) / scale);
            if (hx >= left + 6 && hx < right - 6 && hy >= top + 6 && hy < bottom - 6) {
                renderHomeIcon(g, hx - 4, hy - 4);
                if (mx >= hx - 5 && mx <= hx + 5 && my >= hy - 5 && my <= hy + 5) {
                    String title = savedHome.name().isBlank() ? "Home" : "Home: " + savedHome.name();
                    // Text width plus 10, kept within 44..150; the title is drawn limited to
                    // tooltipW - 8, leaving 4px padding on each side.
                    int tooltipW = Math.min(150, Math.max(44, mc.f_91062_.m_92895_(title) + 10));
                    int tx = Math.max(left, Math.min(right - tooltipW, mx + 12));
                    int ty = Math.max(top, Math.min(bottom - 17, my + 9));
                    g.m_280509_(tx, ty, tx + tooltipW, ty + 17, 0xF117202D);
                    g.m_280056_(mc.f_91062_, mc.f_91062_.m_92834_(title, tooltipW - 8), tx + 4, ty + 4, 0xFFE4C88D, false);
                }
            }
        }
    }
}
