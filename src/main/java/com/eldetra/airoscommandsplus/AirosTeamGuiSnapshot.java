/*
 * Carries a team's name, rank, team list, invite list, two integer coordinates and a byte array of
 * cells to the client team GUI. encode writes the fields in record order and decode reads them
 * back in that same order, so a new field must take the same position in both. handle queues a
 * hand-off to AirosTeamGuiClient.set, which runs only on the client dist.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-authored team/territory data for the team GUI. */
public record AirosTeamGuiSnapshot(String team, String rank, String teams, String invites,
                            int x, int z, byte[] cells) {
    public static void encode(AirosTeamGuiSnapshot packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.team, 64); buf.m_130072_(packet.rank, 24);
        buf.m_130072_(packet.teams, 4096); buf.m_130072_(packet.invites, 2048);
        buf.writeInt(packet.x); buf.writeInt(packet.z);
        buf.m_130087_(packet.cells);
    }
    /**
     * The string caps here mirror those in encode. The cell array is read with a 289 limit, while
     * encode writes it with no limit.
     */
    public static AirosTeamGuiSnapshot decode(FriendlyByteBuf buf) {
        return new AirosTeamGuiSnapshot(buf.m_130136_(64), buf.m_130136_(24), buf.m_130136_(4096),
            buf.m_130136_(2048), buf.readInt(), buf.readInt(), buf.m_130101_(289));
    }
    public static void handle(AirosTeamGuiSnapshot packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AirosTeamGuiClient.set(packet)));
        // The packet is marked handled at once, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
