/*
 * Opens a screen for a clicked key mapping on each key input event, but only while a player and a
 * level exist and no screen is already shown.
 */
package com.eldetra.airoscommandsplus;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Opens the atlas and main menu screens from their key mappings. */
@Mod.EventBusSubscriber(modid = AirosCommandsPlus.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class AirosClientInputEvents {
    private AirosClientInputEvents() {}

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null) return;
        while (AirosClientKeyMappings.ATLAS_GUI.m_90859_()) mc.m_91152_(new AirosAtlasWorldScreen());
        while (AirosClientKeyMappings.MAIN_MENU.m_90859_()) mc.m_91152_(new AirosMainMenuScreen());
    }
}
