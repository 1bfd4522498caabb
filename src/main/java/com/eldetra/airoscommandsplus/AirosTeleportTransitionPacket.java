/*
 * Carries one integer phase from the network to the client. encode and decode write and read that
 * single field symmetrically. handle queues AirosSpawnStandbyClient.teleportPhase with the phase,
 * and the call runs only on the client dist.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client which teleport transition phase to show. */
public final class AirosTeleportTransitionPacket {
    private final int phase;
    public AirosTeleportTransitionPacket(int phase) { this.phase = phase; }

    public static void encode(AirosTeleportTransitionPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.phase);
    }

    public static AirosTeleportTransitionPacket decode(FriendlyByteBuf buf) {
        return new AirosTeleportTransitionPacket(buf.m_130242_());
    }

    public static void handle(AirosTeleportTransitionPacket msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AirosSpawnStandbyClient.teleportPhase(msg.phase)));
        // Marked handled right away; the phase is applied later by the queued work.
        context.setPacketHandled(true);
    }
}
