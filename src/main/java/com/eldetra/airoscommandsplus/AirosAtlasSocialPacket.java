/*
 * Carries the social snapshot from server to client and defines its wire format. encode writes
 * players, claims, roster, the admin flag, then a presence flag and the optional home, and decode
 * must read in exactly that order with the same string limits. handle queues the decoded packet
 * onto the client's work queue, where AirosAtlasSocialClient.set stores it.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasSocialPacket(
        List<AirosAtlasSocialPacket.PlayerEntry> players,
        List<AirosAtlasSocialPacket.ClaimEntry> claims,
        List<AirosAtlasSocialPacket.RosterEntry> roster,
        AirosAtlasSocialPacket.HomeEntry home,
        boolean adminMode
) {
    /**
     * x, y, z and dimension carry data only when mapVisible is true; otherwise decode fills 0 and
     * "".
     */
    public record PlayerEntry(UUID uuid, String name, String team, String color,long playTicks,boolean mapVisible,boolean insideViewerClaim,int x,int y,int z,String dimension){}
    /**
     * The shorter constructors default to an empty roster, no home and non-admin.
     */
    public AirosAtlasSocialPacket(List<PlayerEntry> players, List<ClaimEntry> claims){
        this(players, claims, List.of(), null, false);
    }
    public AirosAtlasSocialPacket(List<PlayerEntry> players, List<ClaimEntry> claims, List<RosterEntry> roster){
        this(players, claims, roster, null, false);
    }
    public record RosterEntry(UUID uuid,String name,boolean online){}
    public record ClaimEntry(int chunkX,int chunkZ,String team,String color){}
    public record HomeEntry(String name,int x,int z,String dimension){}

    public static void encode(AirosAtlasSocialPacket packet, FriendlyByteBuf buf){
        buf.m_130130_(packet.players.size());
        for(PlayerEntry p:packet.players){
            // String limits 32, 64 and 32 here must match the limits decode reads with.
            buf.m_130077_(p.uuid); buf.m_130072_(p.name,32); buf.m_130072_(p.team,64); buf.m_130072_(p.color,32); buf.m_130103_(p.playTicks); buf.writeBoolean(p.mapVisible); buf.writeBoolean(p.insideViewerClaim);
            // position is only sent for players visible on the map
            if(p.mapVisible){ buf.writeInt(p.x); buf.writeInt(p.y); buf.writeInt(p.z); buf.m_130072_(p.dimension,128); }
        }
        buf.m_130130_(packet.claims.size());
        for(ClaimEntry c:packet.claims){ buf.writeInt(c.chunkX); buf.writeInt(c.chunkZ); buf.m_130072_(c.team,64); buf.m_130072_(c.color,32); }
        buf.m_130130_(packet.roster.size());
        for (RosterEntry p : packet.roster) { buf.m_130077_(p.uuid()); buf.m_130072_(p.name(),32); buf.writeBoolean(p.online()); }
        // The admin flag precedes the home presence flag; decode reads them in the same order.
        buf.writeBoolean(packet.adminMode);
        buf.writeBoolean(packet.home != null);
        if (packet.home != null) { buf.m_130072_(packet.home.name(),32); buf.writeInt(packet.home.x()); buf.writeInt(packet.home.z()); buf.m_130072_(packet.home.dimension(),128); }
    }

    public static AirosAtlasSocialPacket decode(FriendlyByteBuf buf){
        // The player count is capped at 512, as claims are at 2048 and the roster at 128 below.
        int count=Math.min(512,buf.m_130242_());
        List<PlayerEntry> players=new ArrayList<>();
        for(int i=0;i<count;i++){
            UUID id=buf.m_130259_(); String name=buf.m_130136_(32),team=buf.m_130136_(64),color=buf.m_130136_(32); long ticks=buf.m_130258_(); boolean shown=buf.readBoolean(), insideClaim=buf.readBoolean(); int x=0,y=0,z=0; String dim="";
            if(shown){ x=buf.readInt(); y=buf.readInt(); z=buf.readInt(); dim=buf.m_130136_(128); }
            players.add(new PlayerEntry(id,name,team,color,ticks,shown,insideClaim,x,y,z,dim));
        }
        int claimCount=Math.min(2048,buf.m_130242_());
        List<ClaimEntry> claims=new ArrayList<>();
        for(int i=0;i<claimCount;i++) claims.add(new ClaimEntry(buf.readInt(),buf.readInt(),buf.m_130136_(64),buf.m_130136_(32)));
        int rosterCount = Math.min(128, buf.m_130242_());
        List<RosterEntry> roster = new ArrayList<>();
        for (int i = 0; i < rosterCount; i++) roster.add(new RosterEntry(buf.m_130259_(), buf.m_130136_(32), buf.readBoolean()));
        boolean adminMode = buf.readBoolean();
        HomeEntry home = null;
        // The presence flag decides whether a home follows; with false, home stays null.
        if (buf.readBoolean()) home = new HomeEntry(buf.m_130136_(32), buf.readInt(), buf.readInt(), buf.m_130136_(128));
        return new AirosAtlasSocialPacket(players,claims,roster,home,adminMode);
    }

    public static void handle(AirosAtlasSocialPacket packet, Supplier<NetworkEvent.Context> supplier){
        NetworkEvent.Context context=supplier.get();
        // enqueueWork runs the update on the main thread, and DistExecutor limits the call to the
        // client side. The packet is marked handled straight away.
        context.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->AirosAtlasSocialClient.set(packet)));
        context.setPacketHandled(true);
    }
}
