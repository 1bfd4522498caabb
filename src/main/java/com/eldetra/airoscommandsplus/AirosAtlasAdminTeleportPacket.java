/*
 * Client-to-server packet, encoded as two ints, that asks to move an atlas-admin player to column
 * x, z. On the server work queue the handler requires m_20310_(2) and AirosAtlasSocialRequest
 * admin mode. It checks the column against a coordinate bound and the world border, reads the
 * MOTION_BLOCKING_NO_LEAVES height, and tests the spot before handing it to
 * AirosCommandEvents.scheduleAtlasTravel. Each refusal sends the player a message.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasAdminTeleportPacket(int x, int z) {
    public static void encode(AirosAtlasAdminTeleportPacket message, FriendlyByteBuf buffer) { buffer.writeInt(message.x()); buffer.writeInt(message.z()); }
    public static AirosAtlasAdminTeleportPacket decode(FriendlyByteBuf buffer) { return new AirosAtlasAdminTeleportPacket(buffer.readInt(), buffer.readInt()); }
    public static void handle(AirosAtlasAdminTeleportPacket message, Supplier<NetworkEvent.Context> contextSup) { NetworkEvent.Context ctx = contextSup.get(); ctx.enqueueWork(() -> {
        ServerPlayer player = ctx.getSender(); if (player == null || !player.m_20310_(2) || !AirosAtlasSocialRequest.isAdminMode(player)) return;
        ServerLevel level = player.m_284548_(); int x = message.x(), z = message.z();
        // Widening to long keeps Math.abs of Integer.MIN_VALUE positive, so it cannot slip past
        // the 29999980 limit.
        if (Math.abs((long)x) > 29999980 || Math.abs((long)z) > 29999980 || !level.m_6857_().m_61937_(new BlockPos(x, level.m_141937_(), z))) { player.m_213846_(Component.m_237113_("Atlas: destination outside world border.")); return; }
        // The arithmetic shift floors, so x = -1 gives -1 rather than 0; m_6325_ is called with
        // these values before the heightmap read.
        level.m_6325_(x >> 4, z >> 4);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos feet = new BlockPos(x, y, z);
        // Rejects a height at or below m_141937_, or within 2 of m_151558_, and rejects the spot
        // if the block below, the fluid below or at the feet, or either of the two body blocks
        // fails its check.
        if (y <= level.m_141937_() || y + 2 >= level.m_151558_() || !level.m_8055_(feet.m_7495_()).m_280555_() || !level.m_6425_(feet.m_7495_()).m_76178_() || !level.m_46859_(feet) || !level.m_46859_(feet.m_7494_()) || !level.m_6425_(feet).m_76178_()) { player.m_213846_(Component.m_237113_("Atlas: no safe surface at the selected location.")); return; }
        // The destination is the block center, x + 0.5 and z + 0.5, at height y, keeping the
        // player's current m_146908_ and m_146909_ values.
        AirosCommandEvents.scheduleAtlasTravel(player, AirosCommandsData.SavedLocation.fromLevel(level.m_46472_(), x + 0.5, y, z + 0.5, player.m_146908_(), player.m_146909_()), "atlasadmin");
        player.m_213846_(Component.m_237113_("Atlas: preparing safe travel to " + x + ", " + y + ", " + z));
    }); ctx.setPacketHandled(true); }
}
