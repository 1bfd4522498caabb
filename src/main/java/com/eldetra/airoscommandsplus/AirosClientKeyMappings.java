/*
 * Declares two client key mappings in a shared category and registers both on the mod event bus;
 * AirosClientInputEvents polls these same static instances.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = AirosCommandsPlus.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AirosClientKeyMappings {
    /**
     * The defaults are the minus key for the main menu and M for the atlas; the first string names
     * the mapping and the last names its category.
     */
    public static final KeyMapping MAIN_MENU = new KeyMapping(
            "key.airoscommandsplus.main_menu", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_MINUS, "key.categories.airoscommandsplus");
    public static final KeyMapping ATLAS_GUI = new KeyMapping(
            "key.airoscommandsplus.atlas_world_map", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_M, "key.categories.airoscommandsplus");
    private AirosClientKeyMappings() {}

    /**
     * This runs on the mod bus, as bus = MOD selects, unlike the FORGE-bus input handler that
     * reads these mappings.
     */
    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(MAIN_MENU);
        event.register(ATLAS_GUI);
    }
}
