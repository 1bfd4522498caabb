/*
 * Carries the markers a player may see from server to client. On the server, send builds the list
 * with AirosWaystoneBridge.visible and sends it to that one player. On the client, handle queues
 * AirosWaystoneClient.set on the main thread, replacing the whole cached list. The wire format is
 * a count followed by, for each marker, its UUID, name and dimension (each limited to 128
 * characters), x, z and worldwide flag; decode reads the same fields in the same order.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record AirosWaystonePacket(List<AirosWaystoneBridge.Marker> markers) {
    public static void encode(AirosWaystonePacket p, FriendlyByteBuf b) {
        b.m_130130_(p.markers.size());
        for (AirosWaystoneBridge.Marker m : p.markers) {
            b.m_130077_(m.id()); b.m_130072_(m.name(), 128); b.m_130072_(m.dimension(), 128);
            b.writeInt(m.x()); b.writeInt(m.z()); b.writeBoolean(m.worldwide());
        }
    }
    public static AirosWaystonePacket decode(FriendlyByteBuf b) {
        // The count is capped at 4096 markers, so a count of 5000 reads only 4096 entries.
        int n = Math.min(4096, b.m_130242_()); List<AirosWaystoneBridge.Marker> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(new AirosWaystoneBridge.Marker(b.m_130259_(), b.m_130136_(128), b.m_130136_(128), b.readInt(), b.readInt(), b.readBoolean()));
        return new AirosWaystonePacket(list);
    }
    public static void handle(AirosWaystonePacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // DistExecutor keeps the call to the client-only class from running on a server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AirosWaystoneClient.set(p)));
        ctx.setPacketHandled(true);
    }
    public static void send(ServerPlayer p) {
        AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new AirosWaystonePacket(AirosWaystoneBridge.visible(p)));
    }
}
