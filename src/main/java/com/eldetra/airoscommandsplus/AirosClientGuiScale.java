/*
 * Sets the GUI scale option to 2 once after each login, if the client preference
 * autoSetGuiScaleTwo is true. Logging in arms a flag and logging out disarms it. The first
 * end-of-tick that has both a player and a level consumes the flag, then saves the options and
 * calls mc.m_5741_().
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = AirosCommandsPlus.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AirosClientGuiScale {
    private static boolean pending;

    private AirosClientGuiScale() {}

    @SubscribeEvent
    public static void onJoin(ClientPlayerNetworkEvent.LoggingIn event) { pending = true; }

    @SubscribeEvent
    public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event) { pending = false; }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !pending) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // The flag is cleared before the preference check, so a disabled preference or a scale
        // already at 2 still ends the attempt for this login.
        pending = false;
        if (!AirosClientPreferences.autoSetGuiScaleTwo()) return;
        if (mc.f_91066_.m_231928_().m_231551_() == 2) return;
        mc.f_91066_.m_231928_().m_231514_(2);
        mc.f_91066_.m_92169_();
        mc.m_5741_();
    }
}
