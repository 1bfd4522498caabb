/*
 * Carries seven server-info strings from server to client. encode writes the fields in declaration
 * order, each with its own length limit. decode must read them back in exactly that order with the
 * same limits. handle queues the update of the client-side store.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AirosServerInfoPacket(
        String rules, String news, String description, String discord,
        String website, String status, String players
) {
    public static void encode(AirosServerInfoPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.rules, 4000);
        buf.m_130072_(packet.news, 4000);
        buf.m_130072_(packet.description, 1500);
        buf.m_130072_(packet.discord, 1500);
        buf.m_130072_(packet.website, 1500);
        buf.m_130072_(packet.status, 1500);
        buf.m_130072_(packet.players, 4000);
    }

    public static AirosServerInfoPacket decode(FriendlyByteBuf buf) {
        return new AirosServerInfoPacket(
                buf.m_130136_(4000), buf.m_130136_(4000), buf.m_130136_(1500),
                buf.m_130136_(1500), buf.m_130136_(1500), buf.m_130136_(1500), buf.m_130136_(4000)
        );
    }

    public static void handle(AirosServerInfoPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // The store update runs only on the client dist, and the work is queued rather than run on
        // the network thread.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AirosServerInfoClient.set(packet)));
        ctx.setPacketHandled(true);
    }
}
