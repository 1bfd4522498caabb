/*
 * Carries one atlas tile's color bytes from server to client, tagged by world id, dimension, layer
 * and tile coordinates. encode deflates the colors and decode inflates them, then handle hands the
 * packet to AirosAtlasTileClient.accept on the client thread.
 */
package com.eldetra.airoscommandsplus;

import java.io.IOException;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record AirosAtlasTileResponse(String worldId, String dimension, String layer, int tileX, int tileZ, byte[] colors) {
    public static void encode(AirosAtlasTileResponse packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.worldId, 36); buf.m_130072_(packet.dimension, 128); buf.m_130072_(packet.layer, 16);
        buf.writeInt(packet.tileX); buf.writeInt(packet.tileZ);
        try {
            var bytes = new java.io.ByteArrayOutputStream();
            // Closing the deflater stream finishes compression, so the bytes are taken only after
            // the try block.
            try (var zip = new java.util.zip.DeflaterOutputStream(bytes)) { zip.write(packet.colors); }
            buf.m_130087_(bytes.toByteArray());
        } catch (IOException exception) { throw new IllegalStateException("Atlas tile compression failed", exception); }
    }
    public static AirosAtlasTileResponse decode(FriendlyByteBuf buf) {
        String worldId = buf.m_130136_(36), dimension = buf.m_130136_(128), layer = buf.m_130136_(16);
        // Compressed data is capped at 262144 bytes before inflating.
        int tx = buf.readInt(), tz = buf.readInt(); byte[] compressed = buf.m_130101_(262144);
        try (var unzip = new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(compressed))) {
            // Read one byte past the expected size so oversized tiles are rejected.
            byte[] rgb = unzip.readNBytes(196609);
            // Any length other than exactly 196608, short or long, is rejected with
            // IllegalArgumentException, and so are corrupt streams.
            if (rgb.length != 196608) throw new IllegalArgumentException("Invalid Atlas tile size");
            return new AirosAtlasTileResponse(worldId, dimension, layer, tx, tz, rgb);
        } catch (IOException exception) { throw new IllegalArgumentException("Invalid compressed Atlas tile", exception); }
    }
    public static void handle(AirosAtlasTileResponse packet, Supplier<NetworkEvent.Context> supplied) {
        NetworkEvent.Context context = supplied.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AirosAtlasTileClient.accept(packet)));
        context.setPacketHandled(true);
    }
}
