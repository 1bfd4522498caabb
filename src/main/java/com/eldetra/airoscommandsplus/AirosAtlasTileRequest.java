/*
 * Client request for one atlas tile at a given layer; the server serves it through
 * AirosAtlasTiles.request, but only for the sender's current dimension.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasTileRequest(String dimension, String layer, int tileX, int tileZ) {
    public static void encode(AirosAtlasTileRequest packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.dimension(), 128); buf.m_130072_(packet.layer(), 16);
        buf.writeInt(packet.tileX()); buf.writeInt(packet.tileZ());
    }
    public static AirosAtlasTileRequest decode(FriendlyByteBuf buf) {
        return new AirosAtlasTileRequest(buf.m_130136_(128), buf.m_130136_(16), buf.readInt(), buf.readInt());
    }
    public static void handle(AirosAtlasTileRequest packet, Supplier<NetworkEvent.Context> supplied) {
        // Requests without a sender are marked handled and otherwise ignored.
        NetworkEvent.Context context = supplied.get(); ServerPlayer player = context.getSender();
        if (player != null) context.enqueueWork(() -> {
            String dimension = player.m_284548_().m_46472_().m_135782_().toString();
            // A tile asked for in a dimension other than the player's current one is dropped. The
            // layer is normalized, so an unknown layer in a layered dimension becomes middle and
            // any layer elsewhere becomes surface.
            if (dimension.equals(packet.dimension())) AirosAtlasTiles.request(player, packet.tileX(), packet.tileZ(),
                AirosAtlasVerticalLayers.normalize(dimension, packet.layer()));
        });
        context.setPacketHandled(true);
    }
}
