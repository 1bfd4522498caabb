/*
 * Shows a full-screen world map on the left and a side panel on the right with team portraits, a
 * waystone grid and option buttons, and lets the player pan, zoom, place waypoints and open small
 * action popups. Each frame, render recenters after a dimension change or a jump, draws map tiles
 * and markers clipped to the map rectangle, then the panel, the widgets and at most one popup.
 * Clicks pass through a fixed order of checks (compass, claim overlay, open popups, waystone grid,
 * roster, map hits, and finally drag), so an earlier match hides later ones. Waypoints are kept in
 * a local list that is reloaded from AirosWaypointStore before most edits. Admin mode is requested
 * from the server by packet and switched off again when the screen is removed.
 */
package com.eldetra.airoscommandsplus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Fields are declared across several lines, including after render; the popup position, roster and
 * waystone scroll offsets and the selected waystone, player and home are all declared after the
 * render method.
 */
public final class AirosAtlasWorldScreen extends Screen {
    /**
     * Local copy of a stored waypoint; world is the key from AirosAtlasTileClient.waypointWorld(),
     * and only waypoints whose world matches the current key are drawn or hit-tested.
     */
    private record Waypoint(String world,String name,int x,int z){}
    private final List<Waypoint> waypoints=new ArrayList<>(); private Button styleButton,distantHorizonsButton,adminButton; private boolean adminRequested,adminTeleportPopup;
    /**
     * centerX and centerZ are the world block at the centre of the map; blocksPerPixel is the
     * zoom, kept between 0.5 and 16 by the wheel handler. The NaN starting positions make the
     * teleport check fail until a real position has been recorded.
     */
    private double centerX,centerZ,previousPlayerX=Double.NaN,previousPlayerZ=Double.NaN; private String previousPlayerDimension=""; private double blocksPerPixel=2.0; private int selectedX,selectedZ,panelLeft; private boolean drag,waypointPopup;
    /**
     * Index into waypoints of the waypoint whose delete popup is open, or -1 for none.
     */
    private int selectedWaypoint=-1;
    private String world; private final AirosTeamClaimOverlay claimOverlay=new AirosTeamClaimOverlay();
    /**
     * pointerMoved tells a click from a drag: it is set only once the cursor is more than 4 px
     * from the press point.
     */
    private boolean pointerMoved; private double pressX,pressY;

    public AirosAtlasWorldScreen() { super(Component.m_237113_("Airo's World Map")); }
    /**
     * True while this screen has asked the server for admin mode; the A button toggles it.
     */
    public boolean adminRequested(){return adminRequested;}
    /**
     * Builds the screen each time it is initialised: it clears any admin view, centres on the
     * player and records their position and dimension for the teleport check. panelLeft leaves the
     * side panel between 108 and 176 px wide, aiming for a third of the width; for example, a
     * width of 480 gives 480/3 = 160, so panelLeft = 320 and sideWidth = 160. A width of 854 is
     * capped at 176, which gives 678.
     */
    @Override protected void m_7856_() { adminRequested=false; adminTeleportPopup=false; AirosAtlasSocialClient.clearAdminView(); if(f_96541_.f_91074_!=null){centerX=f_96541_.f_91074_.m_20185_();centerZ=f_96541_.f_91074_.m_20189_();previousPlayerX=centerX;previousPlayerZ=centerZ;previousPlayerDimension=f_96541_.f_91073_.m_46472_().m_135782_().toString();} world=AirosAtlasTileClient.waypointWorld(); selectedX=(int)centerX; selectedZ=(int)centerZ; panelLeft=Math.max(90,f_96543_-Math.min(176,Math.max(108,f_96543_/3))); int sideWidth=f_96543_-panelLeft;
        // The style toggle sits in the panel's top-right corner and relabels itself after each
        // toggle.
        styleButton=m_142416_(Button.m_253074_(Component.m_237113_(AirosAtlasStyle.paper()?"Paper":"Color"),b->{AirosAtlasStyle.toggle();b.m_93666_(Component.m_237113_(AirosAtlasStyle.paper()?"Paper":"Color"));}).m_252987_(panelLeft+sideWidth-88,16,80,20).m_253136_());
        // A click is ignored while the Distant Horizons client is busy. When it already has a
        // status, toggling may also close the screen if its loading screen is enabled. A panel
        // narrower than 160 px moves the button to a full-width row near the bottom; otherwise it
        // shares the top row with the style button.
        distantHorizonsButton=m_142416_(Button.m_253074_(Component.m_237113_(AirosDistantHorizonsClient.buttonLabel()),b->{if(AirosDistantHorizonsClient.busy())return;if(AirosDistantHorizonsClient.status()!=null){AirosDistantHorizonsClient.toggle();if(AirosDhTransitionConfig.loadingScreenEnabled())f_96541_.m_91152_(null);}else AirosDistantHorizonsClient.toggle();}).m_252987_(panelLeft+7,sideWidth<160?f_96544_-76:16,sideWidth<160?Math.max(40,sideWidth-14):Math.min(65,sideWidth-105),20).m_253136_()); distantHorizonsButton.f_93623_=AirosDistantHorizonsClient.canManage();
        // Teams takes the width left after two 25 px buttons and gaps. The A button is added only
        // for a player passing the level-2 permission check; each press flips the request, sends
        // it to the server and forces a social refresh of radius 80 around the centre chunk.
        int buttonSize=25; int teamsWidth=Math.max(40,sideWidth-18-buttonSize*2-8); m_142416_(Button.m_253074_(Component.m_237113_("Teams"),b->f_96541_.m_91152_(new AirosTeamDashboardScreen())).m_252987_(panelLeft+7,f_96544_-51,teamsWidth,20).m_253136_()); m_142416_(Button.m_253074_(Component.m_237113_("C"),b->claimOverlay.toggle()).m_252987_(panelLeft+9+teamsWidth,f_96544_-51,buttonSize,20).m_253136_()); if(f_96541_.f_91074_!=null&&f_96541_.f_91074_.m_20310_(2)){adminButton=m_142416_(Button.m_253074_(Component.m_237113_("A"),b->{adminRequested=!adminRequested;if(!adminRequested){adminTeleportPopup=false;AirosAtlasSocialClient.clearAdminView();}AirosNetwork.CHANNEL.sendToServer(new AirosAtlasAdminModePacket(adminRequested));AirosAtlasSocialClient.forceRequest(Math.floorDiv((int)centerX,16),Math.floorDiv((int)centerZ,16),80);}).m_252987_(panelLeft+11+teamsWidth+buttonSize,f_96544_-51,buttonSize,20).m_253136_());}
        m_142416_(Button.m_253074_(Component.m_237113_("Close (M)"),b->this.m_7379_()).m_252987_(panelLeft+7,f_96544_-27,Math.max(40,sideWidth-14),20).m_253136_());
        // The third argument is half the larger screen side in blocks, in 16-block chunks, plus a
        // margin of 3, capped at 160. For example, 480 px at 2 blocks/px is 960/32 = 30, giving
        // 33.
        AirosWaystoneClient.requestNow(); load(); AirosAtlasSocialClient.request(Math.floorDiv((int)centerX,16),Math.floorDiv((int)centerZ,16),Math.min(160,(int)Math.ceil(Math.max(f_96543_,f_96544_)*blocksPerPixel/32.0)+3)); }
    private Path file(){return Minecraft.m_91087_().f_91069_.toPath().resolve("config/airoscommandsplus-atlas-waypoints.properties");}
    /**
     * Replaces the local list with the store's contents, so indexes match the store order
     * afterwards.
     */
    private void load(){waypoints.clear(); for(AirosWaypointStore.Waypoint w:AirosWaypointStore.load())waypoints.add(new Waypoint(w.world(),w.name(),w.x(),w.z()));}
    /**
     * Writes the whole local list back, replacing what the store held.
     */
    private void save(){List<AirosWaypointStore.Waypoint>saved=new ArrayList<>(); for(Waypoint w:waypoints)saved.add(new AirosWaypointStore.Waypoint(w.world(),w.name(),w.x(),w.z())); AirosWaypointStore.save(saved);}
    /**
     * Reloads first so the size check sees the stored count; on a successful add it reloads again
     * so the new entry appears. The popup closes either way.
     */
    private void add(){load(); if(waypoints.size()>=AirosWaypointStore.MAX)return; if(AirosWaypointStore.add(world,"",selectedX,selectedZ)) load(); waypointPopup=false;}
    private void center(){if(f_96541_.f_91074_!=null){centerX=f_96541_.f_91074_.m_20185_();centerZ=f_96541_.f_91074_.m_20189_();}}
    /**
     * Deletes the waypoint in the current world nearest the selected block, by squared distance,
     * and saves; nothing happens if no waypoint belongs to this world.
     */
    private void remove(){Waypoint nearest=null;double dist=Double.MAX_VALUE;for(Waypoint w:waypoints){if(!w.world.equals(world))continue;double d=Math.pow(w.x-selectedX,2)+Math.pow(w.z-selectedZ,2);if(d<dist){dist=d;nearest=w;}}if(nearest!=null){waypoints.remove(nearest);save();}}
    /**
     * The map rectangle runs from x 0 to panelLeft-3 and from y 16 to height-18, the same bounds
     * used for tiles and clipping.
     */
    private boolean inside(double x,double y){return x>=0&&x<panelLeft-3&&y>=16&&y<f_96544_-18;}
    /**
     * Converts a screen x to a world x around the map's horizontal centre. With panelLeft 320 the
     * centre is 148.5, so x 198.5 at 2 blocks/px lies 100 blocks east of centerX.
     */
    private double wx(double x){return centerX+(x-(panelLeft-3)/2.0)*blocksPerPixel;}
    /**
     * Converts a screen y to a world z, measured from half the full screen height.
     */
    private double wz(double y){return centerZ+(y-f_96544_/2.0)*blocksPerPixel;}
    /**
     * Dimension changes always recenter and reload waypoints. A jump of more than 128 blocks on
     * either axis between frames counts as a teleport and recenters unless the user is dragging.
     * Both cases clear every selection and popup.
     */
    @Override public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
        // Recenter on the player after a dimension change or a long-distance teleport
        if(f_96541_.f_91074_!=null&&f_96541_.f_91073_!=null){double px=f_96541_.f_91074_.m_20185_(),pz=f_96541_.f_91074_.m_20189_();String dim=f_96541_.f_91073_.m_46472_().m_135782_().toString(); boolean dimensionChanged=!dim.equals(previousPlayerDimension); boolean teleported=Double.isFinite(previousPlayerX)&&(Math.abs(px-previousPlayerX)>128||Math.abs(pz-previousPlayerZ)>128); if(dimensionChanged||(teleported&&!drag)){centerX=px;centerZ=pz;selectedX=(int)Math.floor(px);selectedZ=(int)Math.floor(pz);selectedPlayer=null;selectedWaystone=null;waypointPopup=false;selectedWaypoint=-1;if(dimensionChanged){world=AirosAtlasTileClient.waypointWorld();load();}}previousPlayerX=px;previousPlayerZ=pz;previousPlayerDimension=dim;}
        // The waypoint world key can change without a dimension change, so it is compared again
        // every frame.
        String currentWorld=AirosAtlasTileClient.waypointWorld(); if(!currentWorld.equals(world)){world=currentWorld;load();selectedWaypoint=-1;}
        // Tiles are drawn into the map rectangle before any marker so the markers sit on top.
        m_280273_(g); int right=panelLeft-3; AirosAtlasTileClient.render(g,centerX,centerZ,blocksPerPixel,0,16,right,f_96544_-18,AirosAtlasStyle.paper());
        // The social request repeats every frame with the current centre and zoom, so zooming out
        // widens the area asked for. The scissor that follows clips waypoints, players and
        // waystones to the map until it is released after the waystone markers.
        AirosAtlasSocialClient.request(Math.floorDiv((int)centerX,16),Math.floorDiv((int)centerZ,16),Math.min(160,(int)Math.ceil(Math.max(f_96543_,f_96544_)*blocksPerPixel/32.0)+3)); g.m_280588_(0,16,right,f_96544_-18);
        // This is the inverse of wx and wz. Each marker is a 5 px square in its slot's colour with
        // the name to its right; off-map waypoints are skipped.
        for(int slot=0;slot<waypoints.size();slot++){Waypoint w=waypoints.get(slot); if(!w.world.equals(world))continue;int x=(int)(right/2.0+(w.x-centerX)/blocksPerPixel),z=(int)(f_96544_/2.0+(w.z-centerZ)/blocksPerPixel);if(inside(x,z)){g.m_280509_(x-2,z-2,x+3,z+3,AirosWaypointStore.color(slot));g.m_280488_(f_96547_,w.name,x+5,z-4,AirosWaypointStore.color(slot));}}
        AirosAtlasSocialClient.render(g,centerX,centerZ,blocksPerPixel,0,16,right,f_96544_-18,mouseX,mouseY); AirosWaystoneClient.render(g,centerX,centerZ,blocksPerPixel,0,16,right,f_96544_-18,mouseX,mouseY); g.m_280618_();
        if(panelLeft>=88)AirosAtlasFacingCompass.render(g,panelLeft-AirosAtlasFacingCompass.SIZE-6,18,partialTick);
        // The panel background is painted after the clipped map layers so it covers anything drawn
        // past the map edge.
        g.m_280509_(panelLeft,0,f_96543_,f_96544_,AirosAtlasStyle.paper()?0xFFF1DDB3:0xEE131B27);
        if(AirosAtlasStyle.paper()){g.m_280509_(panelLeft,0,panelLeft+2,f_96544_,0xFF694D36);g.m_280509_(panelLeft+4,6,f_96543_-5,8,0xFFB39368);g.m_280488_(f_96547_,"AIRO'S WORLD MAP",8,5,0xFFE8C68A);}else g.m_280488_(f_96547_,"AIRO'S WORLD MAP",8,5,0xFFFFD88C);
        // In a layered dimension, two layer lines are added and the TEAM PLAYERS heading moves
        // from y 42 to 68; rosterTop shifts to match.
        boolean layeredMap=f_96541_.f_91073_!=null&&AirosAtlasVerticalLayers.isLayered(f_96541_.f_91073_.m_46472_().m_135782_().toString());
        if(layeredMap){boolean blackExpanse=AirosAtlasVerticalLayers.isBlackExpanse(f_96541_.f_91073_.m_46472_().m_135782_().toString()); int layerColor=AirosAtlasStyle.paper()?0xFF6A4A32:0xFFD9C28D;
            g.m_280488_(f_96547_,(blackExpanse?"Expanse":"Nether")+" "+AirosAtlasTileClient.currentLayerLabel()+" (Y "+AirosAtlasTileClient.currentPlayerY()+")",panelLeft+7,42,layerColor); g.m_280488_(f_96547_,"Auto-adjusts with your height",panelLeft+7,54,AirosAtlasStyle.paper()?0xFF8B684B:0xFF9CB1C3); g.m_280488_(f_96547_,"TEAM PLAYERS",panelLeft+7,68,AirosAtlasStyle.paper()?0xFF63432C:0xFFE4C88D);} else g.m_280488_(f_96547_,"TEAM PLAYERS",panelLeft+7,42,AirosAtlasStyle.paper()?0xFF63432C:0xFFE4C88D);
        List<AirosAtlasSocialPacket.RosterEntry> roster=AirosAtlasSocialClient.roster(); int portraitX=panelLeft+9; int portraitY=rosterTop();
        // Draws one page of the roster starting at rosterOffset, in 22 × 24 px cells. The face (UV
        // 8,8) and hat layer (UV 40,8) of a 64 × 64 skin are drawn at double scale, making a 16 px
        // portrait. The default skin from the UUID is used unless the connection knows the
        // player's skin. Offline members are shaded with translucent black.
        for(int i=0;i<rosterColumns()*rosterRows()&&i+rosterOffset<roster.size();i++){AirosAtlasSocialPacket.RosterEntry member=roster.get(i+rosterOffset);int xx=portraitX+(i%rosterColumns())*22,yy=portraitY+(i/rosterColumns())*24;ResourceLocation skin=DefaultPlayerSkin.m_118627_(member.uuid());if(f_96541_.m_91403_()!=null){PlayerInfo info=f_96541_.m_91403_().m_104949_(member.uuid());if(info!=null)skin=info.m_105337_();}g.m_280509_(xx-1,yy-1,xx+17,yy+17,0xFF897D63);g.m_280168_().m_85836_();g.m_280168_().m_252880_(xx,yy,0.0F);g.m_280168_().m_85841_(2.0F,2.0F,1.0F);g.m_280163_(skin,0,0,8.0F,8.0F,8,8,64,64);g.m_280163_(skin,0,0,40.0F,8.0F,8,8,64,64);g.m_280168_().m_85849_();if(!member.online())g.m_280509_(xx,yy,xx+16,yy+16,0xB9000000);if(mouseX>=xx&&mouseX<xx+16&&mouseY>=yy&&mouseY<yy+16)g.m_280557_(f_96547_,Component.m_237113_(member.name()+(member.online()?" (online)":" (offline)")),mouseX,mouseY);}
        // The roster range line appears only on screens at least 330 px tall, and the selection
        // and zoom details only above 390 px, as these rows would overlap other panel rows on
        // shorter screens.
        if(roster.size()>rosterColumns()*rosterRows()&&f_96544_>=330)g.m_280488_(f_96547_,"Roster: "+(rosterOffset+1)+"-"+Math.min(roster.size(),rosterOffset+rosterColumns()*rosterRows())+" / "+roster.size(),panelLeft+7,164,0xFFADB8C5); AirosWaystoneClient.refresh(); renderWaystoneGrid(g,mouseX,mouseY); int detailsY=270; if(f_96544_>390){g.m_280488_(f_96547_,"Selected: "+selectedX+", "+selectedZ,panelLeft+7,detailsY,-1);g.m_280488_(f_96547_,"Zoom: "+String.format(Locale.ROOT,"%.1f",blocksPerPixel)+" blocks/px",panelLeft+7,detailsY+14,0xffe4e4e4);g.m_280488_(f_96547_,"Drag / wheel zoom",panelLeft+7,detailsY+28,0xFFB9CCD5);}
        // The Distant Horizons label and enabled state are refreshed each frame, so the button is
        // disabled while a toggle is in progress.
        if(distantHorizonsButton!=null){distantHorizonsButton.m_93666_(Component.m_237113_(AirosDistantHorizonsClient.buttonLabel()));distantHorizonsButton.f_93623_=AirosDistantHorizonsClient.canManage()&&!AirosDistantHorizonsClient.busy();}
        // The A label follows the mode the social client reports, not adminRequested, so it shows
        // ON only once admin mode is active.
        if(adminButton!=null)adminButton.m_93666_(Component.m_237113_(AirosAtlasSocialClient.adminMode()?"A ON":"A"));claimOverlay.render(g,panelLeft,f_96544_,mouseX,mouseY);
        // Widgets are drawn by the base class before the waystone tooltip and popups, so those
        // appear above the buttons.
        super.m_88315_(g,mouseX,mouseY,partialTick);renderWaystoneTooltip(g,mouseX,mouseY);
        // The hit areas in the click handler match these rectangles: a 152 × 47 box whose button
        // row starts 20 px down.
        if(adminTeleportPopup&&AirosAtlasSocialClient.adminMode()){g.m_280509_(popupX,popupY,popupX+152,popupY+47,0xF216202D);g.m_280488_(f_96547_,"OP teleport: "+selectedX+", "+selectedZ,popupX+5,popupY+5,0xFFFFD895);g.m_280509_(popupX+5,popupY+20,popupX+147,popupY+41,0xFF424E63);g.m_280488_(f_96547_,"Teleport here",popupX+11,popupY+27,-1);}
        // The delete popup is drawn only while its index is still in range, since the list can be
        // reloaded underneath it.
        if(selectedWaypoint>=0&&selectedWaypoint<waypoints.size()){Waypoint point=waypoints.get(selectedWaypoint);g.m_280509_(popupX,popupY,popupX+152,popupY+48,0xF216202D);g.m_280488_(f_96547_,point.name,popupX+5,popupY+6,0xFFE7E6E1);g.m_280509_(popupX+4,popupY+22,popupX+148,popupY+43,0xFF71353B);g.m_280488_(f_96547_,"Delete waypoint",popupX+11,popupY+28,-1);}
        // The add row is shown only below AirosWaypointStore.MAX, using the colour the new slot
        // will get.
        if(waypointPopup){int h=46;g.m_280509_(popupX,popupY,popupX+147,popupY+h,0xF216202D);g.m_280488_(f_96547_,"Waypoint at "+selectedX+", "+selectedZ,popupX+5,popupY+5,0xFFE7E6E1);if(waypoints.size()<AirosWaypointStore.MAX){g.m_280509_(popupX+4,popupY+19,popupX+143,popupY+40,0xFF3B4658);g.m_280488_(f_96547_,"+ Add waypoint "+(waypoints.size()+1)+" / 3",popupX+9,popupY+25,AirosWaypointStore.color(waypoints.size()));}else g.m_280488_(f_96547_,"Limit reached (3 / 3)",popupX+5,popupY+25,0xFFFF899B);}
        if(selectedHome){g.m_280509_(popupX,popupY,popupX+145,popupY+47,0xF216202D);g.m_280488_(f_96547_,"Your Home",popupX+6,popupY+6,0xFFEAD9A9);g.m_280509_(popupX+4,popupY+22,popupX+141,popupY+42,0xFF424E63);g.m_280488_(f_96547_,"Travel to Home",popupX+9,popupY+28,-1);}
        // The waystone or player popup is split at 23 px: the top half is the first action (travel
        // or tpa), the bottom half the second (world-wide toggle or tpahere).
        if(selectedWaystone!=null||selectedPlayer!=null){int h=48;g.m_280509_(popupX,popupY,popupX+145,popupY+h,0xF216202D);
            // The WorldWide state is read from the current markers each frame rather than stored
            // with the selection.
            if(selectedWaystone!=null){g.m_280488_(f_96547_,"Travel to Waystone",popupX+6,popupY+7,0xFFEAD9A9);boolean publicFlag=AirosWaystoneClient.markers().stream().anyMatch(w->w.id().equals(selectedWaystone)&&w.worldwide());g.m_280488_(f_96547_,"WorldWide: "+(publicFlag?"ON":"OFF")+" (nearby)",popupX+6,popupY+28,0xFFEAD9A9);}else{g.m_280488_(f_96547_,"Send TPA",popupX+6,popupY+6,0xFFEAD9A9);g.m_280488_(f_96547_,"Invite TPA",popupX+6,popupY+27,0xFFEAD9A9);}}
    }
    /**
     * popupX and popupY are shared by every popup; opening one is expected to clear the others'
     * flags so only one is drawn.
     */
    private UUID selectedWaystone; private String selectedPlayer; private boolean selectedHome; private int popupX,popupY,rosterOffset,waystoneOffset;
    private static final int WAYSTONE_STEP_X=22,WAYSTONE_STEP_Y=24;
    /**
     * Waystones in the current dimension, sorted by name ignoring case, with the id breaking ties
     * so the order stays stable. The grid, tooltip, click and scroll handlers all index this same
     * list. It is empty when no level is loaded.
     */
    private List<AirosWaystoneBridge.Marker> mappedWaystones(){if(f_96541_.f_91073_==null)return List.of();String dimension=f_96541_.f_91073_.m_46472_().m_135782_().toString();return AirosWaystoneClient.markers().stream().filter(stone->dimension.equals(stone.dimension())).sorted(Comparator.comparing(AirosWaystoneBridge.Marker::name,String.CASE_INSENSITIVE_ORDER).thenComparing(stone->stone.id().toString())).toList();}
    /**
     * The offset is clamped each frame because the list can shrink; for example, 5 stones on a
     * 6-slot page give a maximum offset of 0.
     */
    private void renderWaystoneGrid(GuiGraphics g,int mouseX,int mouseY){List<AirosWaystoneBridge.Marker> stones=mappedWaystones();int maxOffset=Math.max(0,stones.size()-waystonePage());waystoneOffset=Math.min(waystoneOffset,maxOffset);g.m_280488_(f_96547_,"WAYSTONES",panelLeft+7,waystoneTop()-16,AirosAtlasStyle.paper()?0xFF63432C:0xFFE4C88D);g.m_280588_(panelLeft+7,waystoneTop()-2,Math.min(f_96543_-3,panelLeft+166),waystoneTop()+waystoneRows()*WAYSTONE_STEP_Y-2);
        // Every slot on the page is drawn. Slots past the end of the list are dimmed, and a
        // hovered stone gets gold bars above and below.
        for(int slot=0;slot<waystonePage();slot++){int index=waystoneOffset+slot,column=slot%waystoneColumns(),row=slot/waystoneColumns(),x=panelLeft+9+column*WAYSTONE_STEP_X,y=waystoneTop()+row*WAYSTONE_STEP_Y;g.m_280509_(x-1,y-1,x+17,y+17,0xFF5D5C65);AirosWaystoneClient.drawIcon(g,x+2,y,11,16);if(index>=stones.size())g.m_280509_(x,y,x+16,y+16,0xB9000000);else if(mouseX>=x&&mouseX<x+16&&mouseY>=y&&mouseY<y+16){g.m_280509_(x-1,y-1,x+17,y,0xFFE5C47A);g.m_280509_(x-1,y+16,x+17,y+17,0xFFE5C47A);}}
        // The range label appears only when the stones do not fit on one page.
        g.m_280618_();if(stones.size()>waystonePage())g.m_280488_(f_96547_,(waystoneOffset+1)+"-"+Math.min(stones.size(),waystoneOffset+waystonePage())+" / "+stones.size(),panelLeft+7,waystoneTop()+waystoneRows()*WAYSTONE_STEP_Y+2,0xFFADB8C5);}
    /**
     * Finds the cell under the mouse the same way the click handler does, then shows the name only
     * over the 16 px icon of an existing stone.
     */
    private void renderWaystoneTooltip(GuiGraphics g,int mouseX,int mouseY){List<AirosWaystoneBridge.Marker> stones=mappedWaystones();if(mouseX<panelLeft+9||mouseX>=panelLeft+9+waystoneColumns()*WAYSTONE_STEP_X||mouseY<waystoneTop()||mouseY>=waystoneTop()+waystoneRows()*WAYSTONE_STEP_Y)return;int column=(mouseX-(panelLeft+9))/WAYSTONE_STEP_X,row=(mouseY-waystoneTop())/WAYSTONE_STEP_Y;if(column<0||column>=waystoneColumns()||row<0||row>=waystoneRows())return;int x=panelLeft+9+column*WAYSTONE_STEP_X,y=waystoneTop()+row*WAYSTONE_STEP_Y;int index=waystoneOffset+row*waystoneColumns()+column;if(mouseX<x+16&&mouseY<y+16&&index<stones.size())g.m_280557_(f_96547_,Component.m_237113_(stones.get(index).name()),mouseX,mouseY);}
    /**
     * Returns true for any click inside the grid's bounds, including gaps and empty slots, so
     * those clicks never reach the map. A click on a stone centres the map and selected block on
     * it and closes the other selections; it does not open the waystone popup.
     */
    private boolean selectWaystoneInGrid(double mouseX,double mouseY){if(mouseX<panelLeft+9||mouseX>=panelLeft+9+waystoneColumns()*WAYSTONE_STEP_X||mouseY<waystoneTop()||mouseY>=waystoneTop()+waystoneRows()*WAYSTONE_STEP_Y)return false;int column=(int)(mouseX-(panelLeft+9))/WAYSTONE_STEP_X,row=(int)(mouseY-waystoneTop())/WAYSTONE_STEP_Y;if(column<0||column>=waystoneColumns()||row<0||row>=waystoneRows())return true;int x=panelLeft+9+column*WAYSTONE_STEP_X,y=waystoneTop()+row*WAYSTONE_STEP_Y;if(mouseX>=x+16||mouseY>=y+16)return true;List<AirosWaystoneBridge.Marker> stones=mappedWaystones();int index=waystoneOffset+row*waystoneColumns()+column;if(index<stones.size()){AirosWaystoneBridge.Marker stone=stones.get(index);centerX=stone.x();centerZ=stone.z();selectedX=stone.x();selectedZ=stone.z();selectedWaystone=null;selectedPlayer=null;selectedHome=false;waypointPopup=false;}return true;}
    /**
     * Short screens lift the waystone grid to y 128 because the roster has only two rows there.
     */
    private int waystoneTop(){return f_96544_<330?128:197;}
    /**
     * Columns fit the panel width in 22 px steps, from 1 to 7; a 160 px panel gives (160-18)/22 =
     * 6.
     */
    private int rosterColumns(){return Math.max(1,Math.min(7,(f_96543_-panelLeft-18)/WAYSTONE_STEP_X));}
    private int rosterRows(){return f_96544_<330?2:4;}
    /** Top of the roster portraits, below the layer lines in a layered dimension; render, click and scroll share it. */
    private int rosterTop(){return f_96541_.f_91073_!=null&&AirosAtlasVerticalLayers.isLayered(f_96541_.f_91073_.m_46472_().m_135782_().toString())?83:57;}
    /**
     * This matches rosterColumns, so both grids line up.
     */
    private int waystoneColumns(){return Math.max(1,Math.min(7,(f_96543_-panelLeft-18)/WAYSTONE_STEP_X));}
    private int waystoneRows(){return f_96544_<330?1:2;}
    /**
     * The page size is the number of slots drawn and the amount the scroll offset is clamped
     * against.
     */
    private int waystonePage(){return waystoneColumns()*waystoneRows();}
    /**
     * Uses the same projection as the marker drawing and accepts a click within 6 px on each axis.
     * The first waypoint in list order wins when markers overlap.
     */
    private int waypointHit(double x,double y){if(!inside(x,y))return -1;int right=panelLeft-3;for(int i=0;i<waypoints.size();i++){Waypoint waypoint=waypoints.get(i);if(!waypoint.world.equals(world))continue;double sx=right/2.0+(waypoint.x-centerX)/blocksPerPixel,sy=f_96544_/2.0+(waypoint.z-centerZ)/blocksPerPixel;if(Math.abs(x-sx)<=6&&Math.abs(y-sy)<=6)return i;}return -1;}
    /**
     * The compass strip swallows clicks so pressing it never starts a drag. Right-click in admin
     * mode picks the block under the cursor and opens the teleport popup. The delete button
     * removes by index only after a reload, and only if the index is still valid. A click outside
     * an open popup closes it and falls through to the next checks.
     */
    @Override public boolean m_6375_(double x,double y,int button){ if(x>=panelLeft-AirosAtlasFacingCompass.SIZE-6&&x<panelLeft-6&&y>=18&&y<94)return true; if(claimOverlay.click(x,y,panelLeft,f_96544_,button))return true; if(button==1&&inside(x,y)&&AirosAtlasSocialClient.adminMode()){selectedX=(int)Math.floor(wx(x));selectedZ=(int)Math.floor(wz(y));setPopup(x,y,47);adminTeleportPopup=true;waypointPopup=false;selectedWaystone=null;selectedPlayer=null;return true;} if(button==0){if(selectedWaypoint>=0){if(x>=popupX&&x<popupX+152&&y>=popupY&&y<popupY+48){if(y>=popupY+22&&y<popupY+44&&selectedWaypoint<waypoints.size()){load();if(selectedWaypoint<waypoints.size()){waypoints.remove(selectedWaypoint);save();}}selectedWaypoint=-1;return true;}selectedWaypoint=-1;}
        // Travelling home closes the screen after sending the packet; it is skipped when there is
        // no connection.
        if(selectedHome){if(x>=popupX&&x<popupX+145&&y>=popupY&&y<popupY+47){if(y>=popupY+22&&y<popupY+43&&f_96541_.m_91403_()!=null){AirosNetwork.CHANNEL.sendToServer(new AirosAtlasHomeTravelPacket());f_96541_.m_91152_(null);}selectedHome=false;return true;}selectedHome=false;}
        // The teleport packet is sent only if admin mode is still active at click time. The
        // waystone grid is checked before the add-waypoint popup, so a grid click keeps the popup
        // open.
        if(adminTeleportPopup){if(x>=popupX&&x<popupX+152&&y>=popupY&&y<popupY+47){if(y>=popupY+20&&y<popupY+42&&AirosAtlasSocialClient.adminMode())AirosNetwork.CHANNEL.sendToServer(new AirosAtlasAdminTeleportPacket(selectedX,selectedZ));adminTeleportPopup=false;return true;}adminTeleportPopup=false;} if(selectWaystoneInGrid(x,y))return true; if(waypointPopup){if(x>=popupX&&x<popupX+147&&y>=popupY&&y<popupY+46){if(y>=popupY+19&&waypoints.size()<AirosWaypointStore.MAX)add();waypointPopup=false;return true;}waypointPopup=false;}
 // The waystone packet's boolean is true for the lower half of the popup. For a player, the upper
 // half sends tpa and the lower half tpahere. Clicking an online portrait centres on that player
 // only if they are map-visible and in the same dimension; otherwise the click continues.
 if(selectedWaystone!=null||selectedPlayer!=null){int h=48;if(x>=popupX&&x<popupX+145&&y>=popupY&&y<popupY+h){if(selectedWaystone!=null)AirosNetwork.CHANNEL.sendToServer(new AirosWaystoneActionPacket(selectedWaystone,y-popupY>=23));else if(selectedPlayer!=null&&f_96541_.m_91403_()!=null)f_96541_.m_91403_().m_246623_((y-popupY<23?"tpa ":"tpahere ")+selectedPlayer);selectedWaystone=null;selectedPlayer=null;return true;}selectedWaystone=null;selectedPlayer=null;} if(x>=panelLeft+9&&x<panelLeft+9+rosterColumns()*22&&y>=rosterTop()&&y<rosterTop()+rosterRows()*24){int col=(int)(x-(panelLeft+9))/22,row=(int)(y-rosterTop())/24;if(col>=0&&col<rosterColumns()&&row>=0&&row<rosterRows()){int idx=rosterOffset+row*rosterColumns()+col;List<AirosAtlasSocialPacket.RosterEntry> roster=AirosAtlasSocialClient.roster();if(idx<roster.size()&&roster.get(idx).online()){AirosAtlasSocialPacket.RosterEntry member=roster.get(idx);for(AirosAtlasSocialPacket.PlayerEntry p:AirosAtlasSocialClient.players()){if(p.uuid().equals(member.uuid())&&p.mapVisible()&&f_96541_.f_91073_!=null&&p.dimension().equals(f_96541_.f_91073_.m_46472_().m_135782_().toString())){centerX=p.x();centerZ=p.z();return true;}}}}}
// Map hits are tried in a fixed order: waypoint, home, waystone, player. Only when none matches
// does the press start a possible drag and set the selected block, which the release handler may
// turn into the add popup.
if(inside(x,y)){load();int waypointIndex=waypointHit(x,y);if(waypointIndex>=0){selectedWaypoint=waypointIndex;selectedHome=false;selectedWaystone=null;selectedPlayer=null;waypointPopup=false;adminTeleportPopup=false;setPopup(x,y,48);return true;}AirosAtlasSocialPacket.HomeEntry home=AirosAtlasSocialClient.hitHome(centerX,centerZ,blocksPerPixel,0,16,panelLeft-3,f_96544_-18,x,y);if(home!=null){selectedHome=true;selectedWaystone=null;selectedPlayer=null;waypointPopup=false;adminTeleportPopup=false;setPopup(x,y,47);return true;}AirosWaystoneBridge.Marker stone=AirosWaystoneClient.hit(centerX,centerZ,blocksPerPixel,0,16,panelLeft-3,f_96544_-18,x,y);if(stone!=null){selectedWaystone=stone.id();selectedPlayer=null;selectedHome=false;setPopup(x,y,48);return true;}AirosAtlasSocialPacket.PlayerEntry player=AirosAtlasSocialClient.hit(centerX,centerZ,blocksPerPixel,0,16,panelLeft-3,f_96544_-18,x,y);if(player!=null){selectedPlayer=player.name();selectedWaystone=null;selectedHome=false;setPopup(x,y,48);return true;}drag=true;pointerMoved=false;pressX=x;pressY=y;selectedX=(int)Math.floor(wx(x));selectedZ=(int)Math.floor(wz(y));return true;}return super.m_6375_(x,y,button);
        }
        return super.m_6375_(x,y,button);}
    // Places the popup next to the cursor while keeping it inside the map area
    private void setPopup(double x,double y,int h){this.popupX=Math.max(1,Math.min(Math.max(1,panelLeft-152),(int)x+12));this.popupY=Math.max(17,Math.min(Math.max(17,f_96544_-h-21),(int)y+9));}
    /**
     * Panning starts only after the 4 px threshold and then follows every delta, scaled by the
     * zoom, moving the centre opposite to the cursor.
     */
    @Override public boolean m_7979_(double x,double y,int button,double dx,double dy){if(drag&&button==0){if(Math.abs(x-pressX)>4||Math.abs(y-pressY)>4)pointerMoved=true;if(pointerMoved){centerX-=dx*blocksPerPixel;centerZ-=dy*blocksPerPixel;}return true;}return super.m_7979_(x,y,button,dx,dy);}
    /**
     * A release with no real movement inside the map opens the add-waypoint popup at the pressed
     * block. A release after a pan only ends the drag.
     */
    @Override public boolean m_6348_(double x,double y,int button){if(button==0&&drag){drag=false;if(!pointerMoved&&inside(x,y)){selectedX=(int)Math.floor(wx(x));selectedZ=(int)Math.floor(wz(y));waypointPopup=true;selectedWaypoint=-1;selectedWaystone=null;selectedPlayer=null;setPopup(x,y,46);}return true;}return super.m_6348_(x,y,button);}
    /**
     * The claim overlay gets the wheel first, then the waystone grid and roster, each scrolling
     * one row and clamped to the last page. Over the map, the zoom changes by 0.75 or 1.333333
     * within 0.5–16, and the centre moves so the block under the cursor stays put. For example, 2
     * becomes 1.5 blocks/px.
     */
    @Override public boolean m_6050_(double x,double y,double amount){if(claimOverlay.captures(x,y,panelLeft,f_96544_))return true;if(x>=panelLeft+7&&x<panelLeft+9+waystoneColumns()*WAYSTONE_STEP_X&&y>=waystoneTop()-2&&y<waystoneTop()+waystoneRows()*WAYSTONE_STEP_Y){int max=Math.max(0,mappedWaystones().size()-waystonePage());waystoneOffset=Math.max(0,Math.min(max,waystoneOffset+(amount>0?-waystoneColumns():waystoneColumns())));return true;}if(x>=panelLeft+7&&x<panelLeft+9+rosterColumns()*22&&y>=rosterTop()-2&&y<rosterTop()+rosterRows()*24){int max=Math.max(0,AirosAtlasSocialClient.roster().size()-rosterColumns()*rosterRows());rosterOffset=Math.max(0,Math.min(max,rosterOffset+(amount>0?-rosterColumns():rosterColumns())));return true;}if(inside(x,y)){double oldX=wx(x),oldZ=wz(y);blocksPerPixel=Math.max(0.5,Math.min(16.0,blocksPerPixel*(amount>0?0.75:1.333333)));centerX=oldX-(x-(panelLeft-3)/2.0)*blocksPerPixel;centerZ=oldZ-(y-f_96544_/2.0)*blocksPerPixel;return true;}return super.m_6050_(x,y,amount);}
    /**
     * Leaving the screen turns admin mode off on the server when it was requested or active; the
     * packet is sent only while connected.
     */
    @Override public void m_7861_(){if(adminRequested||AirosAtlasSocialClient.adminMode()){AirosAtlasSocialClient.clearAdminView();if(f_96541_.m_91403_()!=null)AirosNetwork.CHANNEL.sendToServer(new AirosAtlasAdminModePacket(false));adminRequested=false;}super.m_7861_();}
    /**
     * The map's own key closes the screen, so the same key opens and closes it.
     */
    @Override public boolean m_7933_(int key,int scan,int modifiers){if(AirosClientKeyMappings.ATLAS_GUI.m_90832_(key,scan)){m_7379_();return true;}return super.m_7933_(key,scan,modifiers);}
    @Override public boolean m_7043_(){return false;}
}
