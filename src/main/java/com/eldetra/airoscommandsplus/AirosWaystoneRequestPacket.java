/*
 * Empty client-to-server request for the marker list. It is sent by AirosWaystoneClient.requestNow
 * from the periodic refresh and when a Waystones screen opens. The handler runs on the server
 * thread, limits each player by server tick, and replies through AirosWaystonePacket.send.
 */
package com.eldetra.airoscommandsplus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record AirosWaystoneRequestPacket() {
    /**
     * Server tick of the last answered request per player UUID; only touched inside enqueueWork,
     * so always on the server thread.
     */
    private static final Map<UUID, Long> LAST = new HashMap<>();
    public static void encode(AirosWaystoneRequestPacket p, FriendlyByteBuf b) {}
    public static AirosWaystoneRequestPacket decode(FriendlyByteBuf b) { return new AirosWaystoneRequestPacket(); }
    public static void handle(AirosWaystoneRequestPacket p, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            long tick = player.f_8924_.m_129921_();
            // Long.MIN_VALUE marks a player with no earlier answer and is checked explicitly,
            // because subtracting it from the tick would overflow.
            long before = LAST.getOrDefault(player.m_20148_(), Long.MIN_VALUE);
            // Answer at most once every 100 server ticks per player.
            if (before != Long.MIN_VALUE && tick - before < 100L) return;
            LAST.put(player.m_20148_(), tick);
            AirosWaystonePacket.send(player);
        });
        ctx.setPacketHandled(true);
    }
}
