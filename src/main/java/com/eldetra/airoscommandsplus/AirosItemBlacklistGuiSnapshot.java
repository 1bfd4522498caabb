/*
 * Carries one page of blacklisted ids, the total count, the enforcement toggle and a feedback line
 * from the server to the client screen. decode reads the fields in exactly the order encode writes
 * them, so both methods must change together. The id count is checked against PAGE_SIZE before the
 * list is allocated, so a bad count throws instead of reading an oversized list. handle passes the
 * decoded packet to the screen on the client's main thread.
 */
package com.eldetra.airoscommandsplus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server-authoritative item blacklist response for exactly one page. */
public record AirosItemBlacklistGuiSnapshot(int page, int total, boolean enabled, List<String> itemIds,
        String feedback) {

    public static void encode(AirosItemBlacklistGuiSnapshot packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.page);
        buf.m_130130_(packet.total);
        buf.writeBoolean(packet.enabled);
        buf.m_130130_(packet.itemIds.size());
        for (String id : packet.itemIds) {
            // The 512 id limit and 180 feedback limit mirror those used in
            // AirosItemBlacklistGuiRequest.
            buf.m_130072_(id, 512);
        }
        buf.m_130072_(packet.feedback, 180);
    }

    public static AirosItemBlacklistGuiSnapshot decode(FriendlyByteBuf buf) {
        int page = buf.m_130242_();
        int total = buf.m_130242_();
        boolean enabled = buf.readBoolean();
        int count = buf.m_130242_();
        if (count < 0 || count > AirosItemBlacklistGuiRequest.PAGE_SIZE) {
            throw new IllegalArgumentException("Invalid item blacklist page size: " + count);
        }
        List<String> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.m_130136_(512));
        }
        return new AirosItemBlacklistGuiSnapshot(page, total, enabled, List.copyOf(ids),
            buf.m_130136_(180));
    }

    public static void handle(AirosItemBlacklistGuiSnapshot packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // DistExecutor keeps the screen reference inside a client-only supplier, so
        // AirosItemBlacklistScreen is touched only when running on the client.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AirosItemBlacklistScreen.accept(packet)));
        context.setPacketHandled(true);
    }
}
