/*
 * Carries a client's report back to the server as a request id, a success flag and a message,
 * written and read in the fixed order int, boolean, string. Handling is queued onto the main
 * thread, where the sending player is looked up and the report goes to
 * AirosRequiredResourceManager.handleClientLoaded; when getSender returns null, nothing is
 * reported.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public final class AirosRequiredResourcePackLoadedPacket {
    private final int requestId;
    private final boolean success;
    private final String message;

    public AirosRequiredResourcePackLoadedPacket(int requestId, boolean success, String message) {
        this.requestId = requestId;
        this.success = success;
        // A null message becomes an empty string, so encode always has a string to write.
        this.message = message == null ? "" : message;
    }

    public int requestId() {
        return requestId;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public static void encode(AirosRequiredResourcePackLoadedPacket packet, FriendlyByteBuf buf) {
        buf.writeInt(packet.requestId);
        buf.writeBoolean(packet.success);
        // The 256 limit here must match the one in decode, or the reader may reject what was
        // written.
        buf.m_130072_(packet.message, 256);
    }

    public static AirosRequiredResourcePackLoadedPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so they are read in the same order encode
        // wrote them.
        return new AirosRequiredResourcePackLoadedPacket(buf.readInt(), buf.readBoolean(), buf.m_130136_(256));
    }

    public static void handle(AirosRequiredResourcePackLoadedPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender != null) {
                AirosRequiredResourceManager.handleClientLoaded(sender, packet.requestId, packet.success, packet.message);
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
