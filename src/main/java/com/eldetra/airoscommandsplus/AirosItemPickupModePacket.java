/*
 * Network message carrying an item pickup mode string. encode normalizes the mode before writing
 * it. decode does not normalize, because setSyncedMode does so when the handler applies it later
 * on the queued main-thread task.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record AirosItemPickupModePacket(String mode) {
    public static void encode(AirosItemPickupModePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130070_(AirosCommandsConfig.normalizeItemPickupMode(packet.mode));
    }

    public static AirosItemPickupModePacket decode(FriendlyByteBuf buffer) {
        return new AirosItemPickupModePacket(buffer.m_130136_(32));
    }

    public static void handle(AirosItemPickupModePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> AirosItemPickupRuntime.setSyncedMode(packet.mode));
        context.setPacketHandled(true);
    }
}
