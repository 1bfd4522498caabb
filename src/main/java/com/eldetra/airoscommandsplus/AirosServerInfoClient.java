/*
 * Holds the last server-info packet on the client: the packet handler calls set, readers call get,
 * and logging out clears it, so get returns null until the next packet arrives.
 */
package com.eldetra.airoscommandsplus;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosServerInfoClient {
    private static AirosServerInfoPacket snapshot;

    public static void set(AirosServerInfoPacket packet) {
        snapshot = packet;
    }

    public static AirosServerInfoPacket get() {
        return snapshot;
    }

    public static void clear() {
        snapshot = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
