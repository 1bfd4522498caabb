/*
 * Client request naming an item entity by id for the server to pick up for the sender. The id
 * travels as a single int.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraftforge.network.NetworkEvent;

public record AirosPickupItemPacket(int entityId) {
    public static void encode(AirosPickupItemPacket packet, FriendlyByteBuf buffer) {
        buffer.writeInt(packet.entityId);
    }

    public static AirosPickupItemPacket decode(FriendlyByteBuf buffer) {
        return new AirosPickupItemPacket(buffer.readInt());
    }

    public static void handle(AirosPickupItemPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means the packet arrived without a player behind it. The feature and
            // custom-mode checks are repeated on the server, whatever the client believed.
            if (player == null || !AirosCommandsConfig.isEnabled("itempickup") || !AirosCommandsConfig.isCustomItemPickupMode()) {
                return;
            }

            // The id is resolved only in the sender's own level, and anything that is not an
            // ItemEntity is ignored.
            Entity entity = player.m_9236_().m_6815_(packet.entityId);
            if (entity instanceof ItemEntity itemEntity) {
                // Range is enforced here, unlike the interact-event path, because the client
                // chooses the entity. The result is not reported back.
                AirosItemPickupHandler.tryPickup(player, itemEntity, true);
            }
        });
        context.setPacketHandled(true);
    }
}
