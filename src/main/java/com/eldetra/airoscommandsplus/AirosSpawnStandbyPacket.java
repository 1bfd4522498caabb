/*
 * Carries one boolean from server to client that turns the client's spawn standby state on or off.
 * encode writes that single field and decode reads it back in the same order, and handle applies
 * it to AirosSpawnStandbyClient.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: switches the client's spawn standby state on or off.
 */
public final class AirosSpawnStandbyPacket {

    private final boolean active;

    public AirosSpawnStandbyPacket(boolean active) {
        this.active = active;
    }

    public static void encode(AirosSpawnStandbyPacket packet, FriendlyByteBuf buf) {
        buf.writeBoolean(packet.active);
    }

    public static AirosSpawnStandbyPacket decode(FriendlyByteBuf buf) {
        return new AirosSpawnStandbyPacket(buf.readBoolean());
    }

    public static void handle(AirosSpawnStandbyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The change is queued on the context's work queue, and AirosSpawnStandbyClient.setActive
        // runs only when the running dist is the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> AirosSpawnStandbyClient.setActive(packet.active)));
        context.setPacketHandled(true);
    }
}
