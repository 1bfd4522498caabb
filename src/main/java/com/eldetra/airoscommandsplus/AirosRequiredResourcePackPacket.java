/*
 * Server-to-client packet whose only payload is a request id, written as a single int. Its handler
 * queues work on the main thread that, only on the client dist, passes the id to
 * AirosRequiredResourceClientHandler.handle.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public final class AirosRequiredResourcePackPacket {
    private final int requestId;

    public AirosRequiredResourcePackPacket(int requestId) {
        this.requestId = requestId;
    }

    public int requestId() {
        return requestId;
    }

    public static void encode(AirosRequiredResourcePackPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.requestId);
    }

    public static AirosRequiredResourcePackPacket decode(FriendlyByteBuf buf) {
        return new AirosRequiredResourcePackPacket(buf.readInt());
    }

    public static void handle(AirosRequiredResourcePackPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The nested suppliers keep the client handler class from being loaded off the client; on
        // a dedicated server the queued task does nothing.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> AirosRequiredResourceClientHandler.handle(packet.requestId)
        ));
        context.setPacketHandled(true);
    }
}
