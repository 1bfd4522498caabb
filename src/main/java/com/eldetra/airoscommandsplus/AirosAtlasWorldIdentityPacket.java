/*
 * Sends the server's world id to the client. Encode and decode move one string with a length
 * limit, and on the client the handler passes it to AirosAtlasTileClient.setWorldIdentity on the
 * main thread.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client at login: the id of the world, so the client keeps atlas tiles, waypoints and
 * Distant Horizons choices per world.
 */
public record AirosAtlasWorldIdentityPacket(String worldId) {
    /** A UUID in text form is 36 characters; the limit leaves room and is enforced on both sides. */
    private static final int MAX_LENGTH = 64;

    /**
     * A null id is sent as the empty string, so decode never yields null; the client then treats
     * it like any other id that is not a UUID.
     */
    public static void encode(AirosAtlasWorldIdentityPacket message, FriendlyByteBuf buffer) { buffer.m_130072_(message.worldId() == null ? "" : message.worldId(), MAX_LENGTH); }
    public static AirosAtlasWorldIdentityPacket decode(FriendlyByteBuf buffer) { return new AirosAtlasWorldIdentityPacket(buffer.m_130136_(MAX_LENGTH)); }
    /**
     * Work is queued onto the main thread and runs only on the client; the client ignores an id
     * that is not a UUID.
     */
    public static void handle(AirosAtlasWorldIdentityPacket message, Supplier<NetworkEvent.Context> contextSup) {
        NetworkEvent.Context ctx = contextSup.get();
        // DistExecutor keeps the reference to the client-only class inside a supplier, so a
        // dedicated server never loads it.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> AirosAtlasTileClient.setWorldIdentity(message.worldId())));
        ctx.setPacketHandled(true);
    }
}
