/*
 * Tells a newly joined client to show the Distant Horizons prompt. The message is empty, and the
 * handler calls AirosDistantHorizonsClient.firstJoinPrompt on the client's main thread.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client, no payload: a first-time player should be offered the Distant Horizons
 * choice. The client does nothing when it does not manage Distant Horizons.
 */
public record AirosDhFirstJoinPacket() {
    /**
     * No payload: encode and decode touch no bytes and must stay symmetric.
     */
    public static void encode(AirosDhFirstJoinPacket message, FriendlyByteBuf buffer) {}
    public static AirosDhFirstJoinPacket decode(FriendlyByteBuf buffer) { return new AirosDhFirstJoinPacket(); }
    public static void handle(AirosDhFirstJoinPacket message, Supplier<NetworkEvent.Context> contextSup) {
        NetworkEvent.Context ctx = contextSup.get();
        // Queued onto the main thread; the client-only call never runs on a dedicated server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AirosDistantHorizonsClient.firstJoinPrompt()));
        ctx.setPacketHandled(true);
    }
}
