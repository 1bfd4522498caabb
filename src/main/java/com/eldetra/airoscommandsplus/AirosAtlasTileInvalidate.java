/*
 * Server-to-client notice that one atlas tile of a dimension is out of date; handle forwards it to
 * AirosAtlasTileClient.invalidate on the client thread.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasTileInvalidate(String dimension, int tileX, int tileZ) {
    public static void encode(AirosAtlasTileInvalidate packet, FriendlyByteBuf buf) {
        // Dimension is limited to 128 characters, the same limit decode reads with.
        buf.m_130072_(packet.dimension, 128); buf.writeInt(packet.tileX); buf.writeInt(packet.tileZ);
    }
    public static AirosAtlasTileInvalidate decode(FriendlyByteBuf buf) {
        return new AirosAtlasTileInvalidate(buf.m_130136_(128), buf.readInt(), buf.readInt());
    }
    public static void handle(AirosAtlasTileInvalidate packet, Supplier<NetworkEvent.Context> supplied) {
        // DistExecutor runs the call only on the client dist; elsewhere the packet does nothing.
        NetworkEvent.Context context = supplied.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AirosAtlasTileClient.invalidate(packet.dimension(), packet.tileX(), packet.tileZ())));
        context.setPacketHandled(true);
    }
}
