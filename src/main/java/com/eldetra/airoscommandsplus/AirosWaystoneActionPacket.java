/*
 * Carries a waystone UUID and a flag from the client to the server, where the handler either
 * toggles that waystone's map visibility or starts travel to it.
 */
package com.eldetra.airoscommandsplus;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AirosWaystoneActionPacket(UUID id, boolean toggle) {
    public static void encode(AirosWaystoneActionPacket packet, FriendlyByteBuf buf) {
        // The field order here must match decode: UUID first, then the boolean.
        buf.m_130077_(packet.id); buf.writeBoolean(packet.toggle); }
    public static AirosWaystoneActionPacket decode(FriendlyByteBuf buf) {
        return new AirosWaystoneActionPacket(buf.m_130259_(), buf.readBoolean()); }
    public static void handle(AirosWaystoneActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The action runs on the server's work queue rather than the network thread, and is
        // dropped when the context has no sending player.
        ctx.enqueueWork(() -> { ServerPlayer sender = ctx.getSender(); if (sender != null) {
            if (packet.toggle) AirosWaystoneBridge.toggle(sender, packet.id); else AirosWaystoneBridge.teleport(sender, packet.id); } });
        ctx.setPacketHandled(true);
    }
}
