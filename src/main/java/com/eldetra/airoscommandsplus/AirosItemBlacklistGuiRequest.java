/*
 * Carries a page index and an optional item id from the blacklist screen to the server, which
 * removes that id if present and replies with one AirosItemBlacklistGuiSnapshot. encode and decode
 * must keep the same field order: the page int, then the id string limited to 512 characters. An
 * empty id means a plain page request. handle queues all work onto the server thread, checks the
 * sender with canManage, applies any removal, then builds the page from the updated list so the
 * reply already reflects the unban.
 */
package com.eldetra.airoscommandsplus;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Client request for one page and/or one right-click removal. */
public record AirosItemBlacklistGuiRequest(int page, String removeItemId) {
    /**
     * Re-exported so client code sizes and checks pages against the same constant as the server.
     */
    public static final int PAGE_SIZE = AirosItemBlacklistGuiPages.PAGE_SIZE;
    private static final int MAX_ITEM_ID_LENGTH = 512;

    public static void encode(AirosItemBlacklistGuiRequest packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.page);
        buf.m_130072_(packet.removeItemId, MAX_ITEM_ID_LENGTH);
    }

    public static AirosItemBlacklistGuiRequest decode(FriendlyByteBuf buf) {
        return new AirosItemBlacklistGuiRequest(buf.m_130242_(), buf.m_130136_(MAX_ITEM_ID_LENGTH));
    }

    public static void handle(AirosItemBlacklistGuiRequest packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // Permissions, mutation, logging, and page construction run on the server thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A missing sender or a player failing canManage is dropped with no reply, so the
            // requesting screen stays pending.
            if (player == null || !canManage(player)) {
                return;
            }
            AirosCommandsData data = AirosCommandsData.get(player.f_8924_);
            String feedback = "";
            if (!packet.removeItemId.isEmpty()) {
                // The length cap is applied to the normalized id, not the raw one received.
                String target = AirosCommandsData.normalizeItemId(packet.removeItemId);
                // An over-length id and an id already absent both produce the same message; the
                // audit log entry is written only for a real removal.
                if (target.length() <= MAX_ITEM_ID_LENGTH && data.removeBlacklistedItem(target)) {
                    AirosAdminAuditLogEvents.logBlacklistGuiUnban(player, target);
                    // Cut to the snapshot's 180-character feedback limit.
                    feedback = "Unbanned " + target;
                    feedback = feedback.substring(0, Math.min(180, feedback.length()));
                } else {
                    feedback = "Item is no longer on the blacklist.";
                }
            }
            // page() clamps the index, so a stale index is pulled back: 25 ids viewed on page 1,
            // remove one, and 24 remain, giving lastPage (24-1)/24 = 0.
            AirosItemBlacklistGuiPages.Page view = AirosItemBlacklistGuiPages.page(data.getItemBlacklist(), packet.page);
            // The reply goes only to the requesting player and carries the current enforcement
            // toggle.
            AirosNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AirosItemBlacklistGuiSnapshot(view.index(), view.total(),
                    AirosCommandsConfig.isEnabled("itemblacklist"), view.ids(), feedback));
        });
        context.setPacketHandled(true);
    }

    /**
     * Admin status is required first, and with airoPermissions off it is enough; otherwise an
     * explicit false denies, and when explicit command permissions are required the player needs
     * an explicit true or the airos.admin node.
     */
    private static boolean canManage(ServerPlayer player) {
        if (!AirosPermissions.isAdmin(player.m_20203_())) {
            return false;
        }
        if (!AirosCommandsConfig.airoPermissionsEnabled) {
            return true;
        }
        Boolean explicit = AirosPermissions.permissionState(player, "airos.command.itemblacklist");
        if (Boolean.FALSE.equals(explicit)) {
            return false;
        }
        return !AirosCommandsConfig.airoPermissionsRequireExplicitCommandPerms
            || Boolean.TRUE.equals(explicit) || AirosPermissions.has(player, "airos.admin");
    }
}
