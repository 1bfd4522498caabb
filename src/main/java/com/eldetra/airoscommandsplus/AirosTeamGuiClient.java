/*
 * Holds the latest AirosTeamGuiSnapshot in one static field on the client and sends
 * AirosTeamGuiRequest packets: action 0 only asks for a new snapshot, 1 claims a chunk and 2
 * unclaims it. The field is null until the first snapshot arrives and again after logout, so
 * callers check for null.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosTeamGuiClient {
    private static AirosTeamGuiSnapshot current;

    public static AirosTeamGuiSnapshot get() {
        return current;
    }

    public static void set(AirosTeamGuiSnapshot packet) {
        current = packet;
        // An open dashboard is rebuilt from the new snapshot, as the invite screen is on social updates.
        if (Minecraft.m_91087_().f_91080_ instanceof AirosTeamDashboardScreen dashboard) dashboard.onSnapshot();
    }

    public static void refresh() {
        AirosNetwork.CHANNEL.sendToServer(new AirosTeamGuiRequest(0, 0, 0));
    }

    public static void claim(int x, int z, boolean unclaim) {
        AirosNetwork.CHANNEL.sendToServer(new AirosTeamGuiRequest(unclaim ? 2 : 1, x, z));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clearing on logout keeps a snapshot from one session from showing in the next.
        current = null;
    }
}
