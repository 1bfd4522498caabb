/*
 * Client-to-server packet, encoded as one boolean, that sets atlas admin mode for its sender. On
 * the server work queue, the requested value is kept only if the sender passes m_20310_(2), so any
 * other sender always gets it set off. AirosAtlasSocialRequest.send then runs with the sender's
 * m_146902_ fields and 80.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasAdminModePacket(boolean enabled) {
    public static void encode(AirosAtlasAdminModePacket message, FriendlyByteBuf buffer) { buffer.writeBoolean(message.enabled()); }
    public static AirosAtlasAdminModePacket decode(FriendlyByteBuf buffer) { return new AirosAtlasAdminModePacket(buffer.readBoolean()); }
    public static void handle(AirosAtlasAdminModePacket message, Supplier<NetworkEvent.Context> contextSup) { NetworkEvent.Context ctx = contextSup.get(); ctx.enqueueWork(() -> {
        ServerPlayer player = ctx.getSender(); if (player == null) return;
        AirosAtlasSocialRequest.setAdminMode(player, message.enabled() && player.m_20310_(2));
        AirosAtlasSocialRequest.send(player, player.m_146902_().f_45578_, player.m_146902_().f_45579_, 80);
    }); ctx.setPacketHandled(true); }
}
