/*
 * Runs a one-time client key-binding check. It waits for the first end-phase client tick on which
 * the game options exist, and only if the autoRebindTabKey preference is on and the marker file is
 * absent. It unbinds the f_92099_ mapping if that mapping is on Tab, and moves MAIN_MENU from
 * Minus to Tab. It saves the options after each change and finally writes the marker file so later
 * launches skip the check.
 */
package com.eldetra.airoscommandsplus;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = "airoscommandsplus",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosDefaultTabKeyMigration {
    /**
     * Set before the preference check, so the method does its work at most once per client
     * session, even when the preference is off.
     */
    private static boolean checked;

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        if (checked || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_ == null) return;
        checked = true;
        if (!AirosClientPreferences.autoRebindTabKey()) return;
        Path marker = FMLPaths.CONFIGDIR.get().resolve("airoscommandsplus-tab-opt-in-v2.flag");
        if (Files.exists(marker)) return;
        try {
            // Each binding changes only if it still has the exact default key checked here, so a
            // key the player chose is kept.
            if (mc.f_91066_.f_92099_.getKey().equals(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_TAB))) {
                mc.f_91066_.f_92099_.m_90848_(InputConstants.f_84822_);
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
            if (AirosClientKeyMappings.MAIN_MENU.getKey().equals(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_MINUS))) {
                AirosClientKeyMappings.MAIN_MENU.m_90848_(InputConstants.Type.KEYSYM.m_84895_(GLFW.GLFW_KEY_TAB));
                KeyMapping.m_90854_();
                mc.f_91066_.m_92169_();
            }
            // The marker is written even when neither binding changed. An exception thrown earlier
            // skips this write, so the check runs again on the next launch.
            Files.writeString(marker, "Initial player-list default checked. Change either binding in Controls at any time.\n");
        } catch (Exception ex) {
            System.err.println("[Commands+] Tab key migration: " + ex.getMessage());
        }
    }
}
