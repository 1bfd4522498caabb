/*
 * Network message carrying one boolean, the nametag preset flag, encoded as a single boolean. The
 * handler queues the update onto the main thread and then marks the packet handled.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class AirosNametagPresetPacket {
    private final boolean enabled;

    public AirosNametagPresetPacket(boolean enabled) {
        this.enabled = enabled;
    }

    public static void encode(AirosNametagPresetPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.enabled);
    }

    public static AirosNametagPresetPacket decode(FriendlyByteBuf buffer) {
        return new AirosNametagPresetPacket(buffer.readBoolean());
    }

    public static void handle(AirosNametagPresetPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> AirosNametagRuntime.setSyncedAiroPresetEnabled(packet.enabled));
        context.setPacketHandled(true);
    }
}
