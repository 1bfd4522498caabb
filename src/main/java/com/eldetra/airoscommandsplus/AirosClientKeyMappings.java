package com.eldetra.airoscommandsplus;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the MOD bus because RegisterKeyMappingsEvent is posted there.
 */
@Mod.EventBusSubscriber(modid = AirosCommandsPlus.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AirosClientKeyMappings {
    // GLFW key codes: 45 is minus, 77 is M.
    public static final KeyMapping TEAM_GUI = new KeyMapping(
            "key.airoscommandsplus.main_menu", InputConstants.Type.KEYSYM,
            45, "key.categories.airoscommandsplus");
    public static final KeyMapping ATLAS_GUI = new KeyMapping(
            "key.airoscommandsplus.atlas_world_map", InputConstants.Type.KEYSYM,
            77, "key.categories.airoscommandsplus");
    private AirosClientKeyMappings() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // A mapping left out here never appears in the controls list or receives presses.
        event.register(TEAM_GUI);
        event.register(ATLAS_GUI);
    }
}
