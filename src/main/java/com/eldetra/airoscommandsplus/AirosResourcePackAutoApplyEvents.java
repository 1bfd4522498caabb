/*
 * Runs on the client only: while the server marks the Airo pack as required, every 100 end-of-tick
 * phases with a player and level present it checks whether the bundled pack id is in the
 * collection from m_91099_().m_10523_(), and if not, installs and enables the full preset. Logging
 * out clears the requirement and the counter.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "airoscommandsplus", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosResourcePackAutoApplyEvents {
    /**
     * Counts client ticks since the last pack check; reset on logout and after each check.
     */
    private static int ticks = 0;

    private AirosResourcePackAutoApplyEvents() {
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        AirosRequiredResourceClientHandler.resetServerRequirement();
        ticks = 0;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null) {
            return;
        }

        if (!AirosRequiredResourceClientHandler.isRequiredByServer()) {
            return;
        }

        // Reaching 100 triggers one check and restarts the count, so the check repeats while the
        // requirement stays set.
        if (++ticks < 100) {
            return;
        }
        ticks = 0;

        if (!client.m_91099_().m_10523_().contains(AirosBundledResourcePack.PACK_ID)) {
            AirosResourcePackClientCommands.forceInstallAndEnableFullPreset();
        }
    }
}
