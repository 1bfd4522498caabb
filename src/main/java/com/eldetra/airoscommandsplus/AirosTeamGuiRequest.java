/*
 * Server side of the team map: a request may claim or unclaim one chunk, and the sender is always
 * answered with a fresh AirosTeamGuiSnapshot built around the sender's current chunk. The client
 * sends action 0 to refresh, 1 to claim and 2 to unclaim.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Server-validated team map snapshot request. */
public record AirosTeamGuiRequest(int action, int x, int z) {

    public static void encode(AirosTeamGuiRequest packet, FriendlyByteBuf buf) {
        // The action is written with the buffer's m_130130_ and read back with m_130242_, while x
        // and z are plain ints; decode reads them in the same order.
        buf.m_130130_(packet.action);
        buf.writeInt(packet.x);
        buf.writeInt(packet.z);
    }

    public static AirosTeamGuiRequest decode(FriendlyByteBuf buf) {
        return new AirosTeamGuiRequest(buf.m_130242_(), buf.readInt(), buf.readInt());
    }

    public static void handle(AirosTeamGuiRequest packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // Without a sender there is no player to check or answer, so the request is dropped.
            if (player == null) return;
            AirosCommandsData data = AirosCommandsData.get(player.f_8924_);
            AirosFactionData faction = AirosFactionData.get(player.f_8924_);
            String team = data.getTeamName(player.m_20148_()).orElse("");
            int centerX = player.m_146902_().f_45578_;
            int centerZ = player.m_146902_().f_45579_;
            // An edit needs a team, a target within 5 chunks of the player on both axes and at
            // least SAGE rank; if any check fails the edit is skipped but the snapshot is still
            // sent.
            if (packet.action != 0 && !team.isEmpty()
                    && Math.abs(packet.x - centerX) <= 5 && Math.abs(packet.z - centerZ) <= 5
                    && data.hasTeamRankAtLeast(team, player.m_20148_(), AirosCommandsData.TeamRank.SAGE)) {
                ChunkPos target = new ChunkPos(packet.x, packet.z);
                if (packet.action == 1) faction.claim(player.m_9236_(), target, team);
                if (packet.action == 2) faction.unclaim(player.m_9236_(), target, team);
            }
            byte[] cells = new byte[AirosTeamClaimMapView.CHUNKS * AirosTeamClaimMapView.CHUNKS];
            for (int dz = -AirosTeamClaimMapView.RADIUS; dz <= AirosTeamClaimMapView.RADIUS; dz++) {
                for (int dx = -AirosTeamClaimMapView.RADIUS; dx <= AirosTeamClaimMapView.RADIUS; dx++) {
                    // A player with no team sees every cell as 0, because owner is set empty
                    // without a lookup.
                    String owner = team.isEmpty() ? "" : faction.claimedBy(player.m_9236_(),
                            new ChunkPos(centerX + dx, centerZ + dz)).orElse("");
                    // Row-major by dz, then dx, both offset by RADIUS: dz = dx = -8 lands at index
                    // 0 and the player's own chunk at 8 * 17 + 8 = 144, the layout
                    // AirosTeamClaimMapView reads.
                    cells[(dz + AirosTeamClaimMapView.RADIUS)
                            * AirosTeamClaimMapView.CHUNKS + dx + AirosTeamClaimMapView.RADIUS] =
                            (byte) (owner.isEmpty() ? 0 : owner.equals(team) && !team.isEmpty() ? 1 : 2);
                }
            }
            // Team names are sorted case-insensitively and capped at 80, invites at 40, before
            // being joined with newlines for the dashboard lists.
            List<String> names = new ArrayList<>(data.getTeamNames());
            names.sort(String::compareToIgnoreCase);
            if (names.size() > 80) names = names.subList(0, 80);
            List<String> invites = new ArrayList<>(data.getTeamInvites(player.m_20148_()));
            invites.sort(String::compareToIgnoreCase);
            if (invites.size() > 40) invites = invites.subList(0, 40);
            String rank = team.isEmpty() ? "" : data.getTeamRank(team, player.m_20148_()).displayName();
            AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new AirosTeamGuiSnapshot(team, rank, String.join("\n", names),
                            String.join("\n", invites), centerX, centerZ, cells));
        });
        ctx.setPacketHandled(true);
    }
}
