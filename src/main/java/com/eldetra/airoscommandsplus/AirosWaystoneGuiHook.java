/*
 * Listens to Forge client screen events and, on the Waystones settings and selection screens
 * (recognised by class name), adds a button for the open waystone. The waystone's UUID is read
 * through reflection from the screen's menu. onInit resets the shared static button and id for
 * every screen, builds the button only for matching screens, and requests fresh markers. onRender
 * then relabels the button every frame from AirosWaystoneClient's cached markers, so its text
 * follows the server's latest list. Any reflection failure is caught, so no button is added and
 * one message is logged.
 */
package com.eldetra.airoscommandsplus;

import java.util.UUID;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a WorldWide toggle button to the Waystones settings and selection screens. The Waystones
 * classes are accessed reflectively, so a failure only disables this button.
 */
@Mod.EventBusSubscriber(modid = "airoscommandsplus",
        value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AirosWaystoneGuiHook {
    /**
     * Belongs to the most recently initialised matching screen; cleared on every screen init so
     * other screens never update it.
     */
    private static Button toggleButton;
    private static UUID activeStone;
    /**
     * Set after the first logged failure so later failures stay silent.
     */
    private static boolean reported;
    private static final String SETTINGS = "net.blay09.mods.waystones.client.gui.screen.WaystoneSettingsScreen";
    private static final String SELECTION = "net.blay09.mods.waystones.client.gui.screen.WaystoneSelectionScreen";

    private static boolean relevant(String name) { return SETTINGS.equals(name) || SELECTION.equals(name); }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        // Runs every frame, so the "loading..." and "saving..." labels are replaced on the next
        // frame. A waystone missing from the marker cache shows as OFF.
        if (toggleButton != null && activeStone != null && relevant(event.getScreen().getClass().getName())) {
            boolean worldwide = AirosWaystoneClient.markers().stream().anyMatch(w -> w.id().equals(activeStone) && w.worldwide());
            toggleButton.m_93666_(Component.m_237113_("WorldWide: " + (worldwide ? "ON" : "OFF")));
        }
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        toggleButton = null;
        activeStone = null;
        Screen screen = event.getScreen();
        String name = screen.getClass().getName();
        if (!relevant(name)) return;
        try {
            // Only container screens have a menu to read the waystone from; others get no button.
            if (!(screen instanceof AbstractContainerScreen<?> container)) return;
            Object menu = container.m_6262_();
            // The settings screen's menu is asked for getWaystone and the selection screen's for
            // getWaystoneFrom; both results are then read through the IWaystone interface.
            String sourceMethod = SETTINGS.equals(screen.getClass().getName()) ? "getWaystone" : "getWaystoneFrom";
            Object waystone = menu.getClass().getMethod(sourceMethod).invoke(menu);
            if (waystone == null) return;
            UUID id = (UUID) Class.forName("net.blay09.mods.waystones.api.IWaystone")
                    .getMethod("getWaystoneUid").invoke(waystone);
            activeStone = id;
            AirosWaystoneClient.requestNow(); // Fetch current markers now instead of waiting for the periodic refresh.

            // Aims to centre the 108-wide button (w/2-54) and clamps it to [4, w-116]. Example:
            // width 320 gives min(204, 106)=106. When the width is below 120, the outer max pins
            // it to 4.
            int x = Math.max(4, Math.min(screen.f_96543_ - 116, screen.f_96543_ / 2 - 54));
            // Vertical position is 52 pixels below centre on the settings screen and 82 on the
            // selection screen, then clamped to [4, h-25].
            int offset = SETTINGS.equals(screen.getClass().getName()) ? 52 : 82;
            int y = Math.max(4, Math.min(screen.f_96544_ - 25, screen.f_96544_ / 2 + offset));
            toggleButton = Button.m_253074_(
                            Component.m_237113_("WorldWide: loading..."), button -> {
                        // The id captured at init is used, so the click targets the waystone shown
                        // when the screen was built even if activeStone changes later.
                        AirosNetwork.CHANNEL.sendToServer(
                                new AirosWaystoneActionPacket(id, true));
                        button.m_93666_(Component.m_237113_("WorldWide: saving..."));
                    }).m_252987_(x, y, 108, 20).m_253136_();
            event.addListener(toggleButton);
        } catch (Throwable problem) {
            if (!reported) {
                reported = true; // Report only the first failure.
                System.err.println("[Airo's Commands+] Waystones settings control initialization failed: " + problem);
            }
        }
    }
}
